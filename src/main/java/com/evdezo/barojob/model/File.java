package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * An attached file of a table row (tb_nm, tb_id). real_path starting with http is a server
 * file, anything else a local path.
 */
public class File implements Serializable {

    private String tb_nm = "";
    private long tb_id;
    private String del_fl = "";
    private String original_file_nm = "";
    private String real_path = "";
    private String file_extension = "";
    private long file_size;

    public String getTb_nm() {
        return tb_nm;
    }

    public long getTb_id() {
        return tb_id;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public String getOriginal_file_nm() {
        return original_file_nm;
    }

    public String getReal_path() {
        return real_path;
    }

    public String getFile_extension() {
        return file_extension;
    }

    public long getFile_size() {
        return file_size;
    }
}
