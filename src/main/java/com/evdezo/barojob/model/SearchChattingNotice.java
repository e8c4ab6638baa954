/*
 * Holds the parameters of one chat-notice lookup with the same fields and accessors as
 * SearchChattingMsg: room and member ids, a delete flag, view mode, room type, paging values and
 * two paging flags. The two classes share no base class, so a change to one is not reflected in
 * the other. Nothing here computes or checks the paging values; ints and longs start at 0, del_fl
 * at null and the booleans at false, and the caller keeps them consistent.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class SearchChattingNotice implements Serializable {
    private long id;
    private long chatting_room_id;
    /**
     * 삭제 플래그
     * */
    private String del_fl;
    /**
     * Paging values read 0 until set, so an unset limit looks the same as a limit of zero.
     */
    private int limit;
    private long first_id;
    private long last_id;
    private int offset;
    private int room_type;
    private long member_id;
    /**
     * 보기 모드
     * */
    private int view_mode;
    /**
     * Bean-style tools see these as the properties lastPage and newRefreshing, following the
     * accessor names rather than the field names.
     */
    private boolean isLastPage = false;
    private boolean isNewRefreshing = false;

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public int getView_mode() {
        return view_mode;
    }

    public void setView_mode(int view_mode) {
        this.view_mode = view_mode;
    }

    public int getRoom_type() {
        return room_type;
    }

    public void setRoom_type(int room_type) {
        this.room_type = room_type;
    }

    public long getChatting_room_id() {
        return chatting_room_id;
    }

    public void setChatting_room_id(long chatting_room_id) {
        this.chatting_room_id = chatting_room_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public long getFirst_id() {
        return first_id;
    }

    public void setFirst_id(long first_id) {
        this.first_id = first_id;
    }

    public long getLast_id() {
        return last_id;
    }

    public void setLast_id(long last_id) {
        this.last_id = last_id;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public boolean isNewRefreshing() {
        return isNewRefreshing;
    }

    public void setNewRefreshing(boolean newRefreshing) {
        isNewRefreshing = newRefreshing;
    }
}
