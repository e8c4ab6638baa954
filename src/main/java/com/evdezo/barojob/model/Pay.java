/*
 * Serializable holder for a pay entry: an id, a type and code names, an address code, and integer
 * salary, salary_gb and work_time values. Each member just reads or writes one private field, so
 * nothing here computes pay from salary and work_time or checks their range; ints default to 0 and
 * strings to null until set.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class Pay implements Serializable {

    private long id;
    private String type;
    private String code_nm;
    private String code_full_nm;
    private String address_code;

    /**
     * Stored as int, so values beyond 2,147,483,647 cannot be held.
     */
    private int salary;
    private int salary_gb;
    private int work_time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode_nm() {
        return code_nm;
    }

    public void setCode_nm(String code_nm) {
        this.code_nm = code_nm;
    }

    public String getCode_full_nm() {
        return code_full_nm;
    }

    public void setCode_full_nm(String code_full_nm) {
        this.code_full_nm = code_full_nm;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress_code() {
        return address_code;
    }

    public void setAddress_code(String address_code) {
        this.address_code = address_code;
    }

    public int getSalary_gb() {
        return salary_gb;
    }

    public void setSalary_gb(int salary_gb) {
        this.salary_gb = salary_gb;
    }

    public int getWork_time() {
        return work_time;
    }

    public void setWork_time(int work_time) {
        this.work_time = work_time;
    }

    public int getSalary() {
        return salary;
    }

    public void setSalary(int salary) {
        this.salary = salary;
    }
}
