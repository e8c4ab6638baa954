package com.evdezo.barojob.activity;

/**
 * The member edit screen of the rank-grouped member management list ("item" = the member,
 * "group" = the group managed under). It is the admin form of ModifyMyInfoActivity: the member
 * forms read isAdmin() from their host.
 */
public class AddMemberActivity extends ModifyMyInfoActivity {

    @Override
    public boolean isAdmin() {
        return true;
    }
}
