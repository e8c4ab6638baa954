package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * Placeholder item of AppNoticeAdapter, which ignores its list.
 */
public class Notice implements Serializable {
}
