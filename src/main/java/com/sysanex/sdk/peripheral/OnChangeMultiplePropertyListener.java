package com.sysanex.sdk.peripheral;

public interface OnChangeMultiplePropertyListener {
    void onChangeMultiplePropertyCompleted(MultiplePropertyChangeBuilder builder);

    /**
     * @param index          index of the last action the failure concerns
     * @param rollbackResult -1 the commit failed without rollback, 0 the rollback failed, 1 the
     *                       rollback completed
     */
    void onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder builder, int index, int rollbackResult);
}
