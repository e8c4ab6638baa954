package com.sysanex.sdk.peripheral;

import java.util.concurrent.Semaphore;

/**
 * The one-permit semaphore a multiple change waits on between writes, and the result of the last
 * write, which the write callbacks set before they release the permit.
 */
public interface MultipleChangeBinarySemaphore {
    Semaphore getBinarySemaphore();

    void setBinarySemaphore(Semaphore semaphore);

    boolean changeFailed();

    void resetChangeFailFlag();
}
