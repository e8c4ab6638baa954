package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A company row of /mobile/company/search.do. Its columns are the company_* ones that user
 * rows carry (company_nm, company_desc).
 */
public class Company implements Serializable {

    private String company_nm = "";
    private String company_desc = "";

    public String getCompany_nm() {
        return company_nm;
    }

    public String getCompany_desc() {
        return company_desc;
    }
}
