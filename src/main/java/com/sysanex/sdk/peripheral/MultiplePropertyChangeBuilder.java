package com.sysanex.sdk.peripheral;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sysanex.sdk.central.BluetoothGattWriter;
import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.central.CentralStateProviderGetter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Collects at most one change per property kind and writes them in insertion order on a CommitTask
 * thread. Each write waits for a permit from the shared binary semaphore. On failure it either
 * rolls back completed writes in reverse order or records an index to resume from.
 */
public class MultiplePropertyChangeBuilder {
    /**
     * addChangeAction accepts only the range 1..6, so new codes must extend that check and both
     * switches.
     */
    public static final int CHANGE_TX_POWER = 1;
    public static final int CHANGE_PROXIMITY_UUID = 2;
    public static final int CHANGE_MAJOR = 3;
    public static final int CHANGE_MINOR = 4;
    public static final int CHANGE_ADVERTISEMENT_INTERVAL = 5;
    public static final int CHANGE_PASSWORD = 6;
    // Log Header
    private final String TAG = MultiplePropertyChangeBuilder.class.getSimpleName();
    // flag to rollback or not when change of a property is failed.
    private boolean roolbackIfFail = false;
    private int failedActionIndex = -1;
    // set to rollback property index when change is failed.
    private int rollbackIndex = -1;

    /**
     * List order is commit order; RollbackTask walks a prefix of it backwards.
     */
    private LinkedList<ChangeAction> changeActions = new LinkedList<ChangeAction>();
    private BluetoothGattWriter writer;
    private CentralStateProviderGetter stateProviderGetter;
    // listener that gets triggered when all is done to change multiple properties or failed.
    private OnChangeMultiplePropertyListener multiplePropertyListener;
    // variable to set a new binary lock.
    private MultipleChangeBinarySemaphore multipleChangeLock;
    // thread for change
    private CommitTask commitTask;
    // thread for rollback
    private RollbackTask rollbackTask;
    // variable to get prev value of properties to change
    private PeripheralProvider peripheralProvider;

    /**
     * constructor
     * @param writer
     *        attribute writer that can execute actual operation under the hood
     * @param stateProviderGetter
     *        stateProviderGetter that can provide a state provider
     * @param multiplePropertyListener
     *        listener that gets triggered when all is done to change multiple properties or failed.
     * @param multipleChangeLock
     *        variable to set a new binary lock
     * @param peripheralProvider
     *        can provide prev value of properties to change when making change actions
     */
    public MultiplePropertyChangeBuilder(BluetoothGattWriter writer,
                                         CentralStateProviderGetter stateProviderGetter,
                                         OnChangeMultiplePropertyListener multiplePropertyListener,
                                         MultipleChangeBinarySemaphore multipleChangeLock,
                                         PeripheralProvider peripheralProvider) {
        this.writer = writer;
        this.stateProviderGetter = stateProviderGetter;
        this.multiplePropertyListener = multiplePropertyListener;
        this.multipleChangeLock = multipleChangeLock;
        this.peripheralProvider = peripheralProvider;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<ChangeAction> iterator = changeActions.iterator();
        while(iterator.hasNext()){
            ChangeAction action = iterator.next();
            builder.append("(");
            builder.append(action.toString());
            builder.append(")");
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * returns a representation of the class in string format
     * @return string that includes actions saved in the builder
     */
    public String snapshot(){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<ChangeAction> iterator = changeActions.iterator();
        while(iterator.hasNext()){
            ChangeAction action = iterator.next();
            builder.append("(");
            builder.append(action.toString());
            builder.append(")");
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * adds action to the commit list
     * @param changeAction
     *        action to add in the list
     * @param value
     *        value to change
     * @return true if succeeds, false otherwise.
     */
    public <T> boolean addChangeAction(int changeAction, T value) {
        Log.d(TAG, "addChangeAction() : changeAction : " + changeAction + ", value : " + value);

        // check if action value is valid
        if (changeAction < CHANGE_TX_POWER || changeAction > CHANGE_PASSWORD) {
            return false;
        }

        // can't add same actions to list
        for (ChangeAction action : changeActions) {
            // A second change of the same kind is refused instead of replacing the first.
            if (action.getAction() == changeAction) {
                return false;
            }
        }
        Object beforeValue = null;
        // Previous values are read now, not at commit time, so rollback restores what the
        // peripheral reported when the action was added.
        Peripheral peripheral = peripheralProvider.getPeripheral();
        // save the prev value in beforeValue for roll back
        switch (changeAction) {
            case CHANGE_TX_POWER:
                beforeValue = peripheral.getCharacteristics().getTxPower();
                break;
            case CHANGE_PROXIMITY_UUID:
                beforeValue = peripheral.getProximityUUID();
                break;
            case CHANGE_MAJOR:
                beforeValue = peripheral.getMajor();
                break;
            case CHANGE_MINOR:
                beforeValue = peripheral.getMinor();
                break;
            case CHANGE_ADVERTISEMENT_INTERVAL:
                beforeValue = peripheral.getCharacteristics().getAdvertisementIntervalTime();
                break;
            case CHANGE_PASSWORD:
                beforeValue = peripheral.getPassword();
                break;
        }

        // value is not type-checked here; internalChange casts it to Integer, String or Float by
        // kind, so a wrong type throws ClassCastException on the main thread.
        ChangeAction action = new ChangeAction(changeAction, value, beforeValue);
        changeActions.addLast(action);

        return true;
    }

    /**
     * commit changes and execute them
     * @param roolbackIfFail
     *        flag to set if change of properties needs to be rollbacked when error occurs
     * @return true if the commit task was started
     */
    public boolean commit(boolean roolbackIfFail){
        Log.d(TAG, "commit() : rollbackIfFail : " + roolbackIfFail);
        // Only one commit or resume thread at a time; while the last one is alive this returns
        // false. A commit always starts at index 0.
        if(commitTask==null){
            commitTask = new CommitTask(roolbackIfFail, multipleChangeLock, 0);
            commitTask.start();
            return true;
        }else{
            if(commitTask.isAlive()){
                return false;
            }else{
                commitTask = new CommitTask(roolbackIfFail, multipleChangeLock, 0);
                commitTask.start();
                return true;
            }
        }
    }

    /**
     * rollback properties changed up to the rollback index to their previous values
     * @return true if the rollback task was started
     */
    public boolean rollback(){
        Log.d(TAG, "rollback() is called...");
        // start rollback task
        if(rollbackTask==null){
            rollbackTask = new RollbackTask(rollbackIndex, multipleChangeLock);
            rollbackTask.start();
            return true;
        }else{
            if(rollbackTask.isAlive()){
                return false;
            }else {
                rollbackTask = new RollbackTask(rollbackIndex, multipleChangeLock);
                rollbackTask.start();
                return true;
            }
        }
    }

    /**
     * resumes committing changes starting from the rollback index without rollback on failure.
     * @return true if the commit task was started
     */
    public boolean resume(){
        Log.d(TAG, "resume() is called...");
        // Restarts at rollbackIndex with rollback off. With actions 0, 1, 2 and a failure seen at
        // i = 2, rollbackIndex is 1, so actions 1 and 2 are written again.
        if(commitTask==null){
            commitTask = new CommitTask(false, multipleChangeLock, rollbackIndex);
            commitTask.start();
            return true;
        }else{
            if(commitTask.isAlive()){
                return false;
            }else {
                commitTask = new CommitTask(false, multipleChangeLock, rollbackIndex);
                commitTask.start();
                return true;
            }
        }
    }

    /**
     * writes the value of an action on the main thread.
     * @param fInternalChangeFlag
     *        true to write the previous value back, false to write the new value
     */
    @SuppressWarnings("unchecked")
    private void internalChange(final ChangeAction action, final boolean fInternalChangeFlag) {
        // Returns at once; the task loops pace writes by waiting for the next semaphore permit
        // before issuing another.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (action.getAction()) {
                    case CHANGE_TX_POWER:
                        if (fInternalChangeFlag) {
                            writer.changeTxPowerWithDelay((Integer) action.getPreviousValue());
                        } else {
                            writer.changeTxPowerWithDelay((Integer) action.getToValue());
                        }
                        break;
                    case CHANGE_PROXIMITY_UUID:
                        if (fInternalChangeFlag) {
                            writer.changeProximityUUIDWithDelay((String) action.getPreviousValue());
                        } else {
                            writer.changeProximityUUIDWithDelay((String) action.getToValue());
                        }
                        break;
                    case CHANGE_MAJOR:
                        if (fInternalChangeFlag) {
                            writer.changeMajorWithDelay((Integer) action.getPreviousValue());
                        } else {
                            writer.changeMajorWithDelay((Integer) action.getToValue());
                        }
                        break;
                    case CHANGE_MINOR:
                        if (fInternalChangeFlag) {
                            writer.changeMinorWithDelay((Integer) action.getPreviousValue());
                        } else {
                            writer.changeMinorWithDelay((Integer) action.getToValue());
                        }
                        break;
                    case CHANGE_ADVERTISEMENT_INTERVAL:
                        if (fInternalChangeFlag) {
                            writer.changeAdvertisementTimeIntervalWithDelay((Float) action.getPreviousValue());
                        } else {
                            writer.changeAdvertisementTimeIntervalWithDelay((Float) action.getToValue());
                        }
                        break;
                    case CHANGE_PASSWORD:
                        if (fInternalChangeFlag) {
                            writer.changePasswordWithDelay((String) action.getPreviousValue());
                        } else {
                            writer.changePasswordWithDelay((String) action.getToValue());
                        }
                        break;
                }
            }
        });
    }



    /**
     * class for action(data structure) which is used to
     * - save actions that are requested by user to commit or rollback
     * - also save data(prev and change value)
     */
    private class ChangeAction<T> {
        /**
         * kind of action
         */
        private int action;
        /**
         * value to change
         */
        private T toValue;
        /**
         * previous value used for rollback, might be null.
         */
        private Object previousValue;

        /**
         * constructor
         * @param action     kind of action to change
         * @param toValue    value to change
         * @param previousValue   previous value of Beacon
         */
        public ChangeAction(int action, T toValue, Object previousValue) {
            this.action = action;
            this.toValue = toValue;
            this.previousValue = previousValue;
        }

        /**
         * getter method to return kind of action
         * @return action to change
         */
        public int getAction(){
            return action;
        }

        /**
         * getter method for action in String
         * @return action string
         */
        public String getActionInString(){
            // Stays null only for codes outside 1..6, which addChangeAction never stores.
            String result = null;
            switch (action) {
                case CHANGE_TX_POWER:
                    result = "CHANGE_TX_POWER";
                    break;
                case CHANGE_PROXIMITY_UUID:
                    result = "CHANGE_PROXIMITY_UUID";
                    break;
                case CHANGE_MAJOR:
                    result = "CHANGE_MAJOR";
                    break;
                case CHANGE_MINOR:
                    result = "CHANGE_MINOR";
                    break;
                case CHANGE_ADVERTISEMENT_INTERVAL:
                    result = "CHANGE_ADVERTISEMENT_INTERVAL";
                    break;
                case CHANGE_PASSWORD:
                    result = "CHANGE_PASSWORD";
                    break;
            }
            return result;
        }

        /**
         * getter method to return value to change
         * @return value to change
         */
        public T getToValue(){
            return toValue;
        }

        /**
         * getter method for prev value of Beacon
         * @return prev value
         */
        public Object getPreviousValue(){
            return previousValue;
        }

        @Override
        public String toString(){
            String representation = "";

            // action
            representation += "action : ";
            representation += getActionInString();
            // toValue
            representation += ", toValue : ";
            representation += toValue;
            // previousValue
            representation += ", previousValue : ";
            representation += previousValue;

            return representation;
        }
    }

    /**
     * Runs only from the authenticated state; any other state reports failure with the current
     * rollbackIndex and writes nothing.
     */
    private class CommitTask extends Thread{
        private final String TAG = CommitTask.class.getSimpleName();
        private boolean rollbackIfFail;
        private MultipleChangeBinarySemaphore lock;
        private int startIndex; // start index to execute list

        public CommitTask(boolean rollbackIfFail, MultipleChangeBinarySemaphore lock, int startIndex){
            this.rollbackIfFail = rollbackIfFail;
            this.lock = lock;
            this.startIndex = startIndex;
            this.setName(TAG);
        }

        @Override
        public void run() {
            CentralStateProvider provider = stateProviderGetter.getCentralStateProvider();

            // check current state is Authenticated
            if (provider.getCurrentState() == provider.getAuthenticatedState()) {
                // change current state to changing multiple properties
                provider.setCurrentState(provider.getChangingMultiplePropertyState());
                // A new one-permit semaphore lets the first acquire pass at once. It is needed
                // each run because a finished run exits still holding the permit.
                multipleChangeLock.setBinarySemaphore(new Semaphore(1));
                // A failure left by an earlier run without rollback is not this run's.
                multipleChangeLock.resetChangeFailFlag();
            }
            // trigger fail event
            else{
                triggerFailureEvent();
                return;
            }

            // start to change multiple properties
            changeAllProperties(provider, startIndex);
        }

        /**
         * changes the properties of the actions from the start index on
         * @param provider
         *        state provider whose state is restored when done
         * @param startIndex
         *        index of the first action to execute
         * @return true if succeeds to change all properties, otherwise false
         */
        private boolean changeAllProperties(CentralStateProvider provider, int startIndex) {
            Iterator<ChangeAction> iterator = changeActions.iterator();
            int i;

            try {
                // skip changeAction to start index that is same index of rollback when it needs to resume change
                for (i = 0; i < startIndex; i++) {
                    if(iterator.hasNext()){
                        iterator.next();
                    }
                }

                for (; !interrupted() && iterator.hasNext(); i++) {
                    // keep finishing change first and then check if it's failed, then set inner index
                    multipleChangeLock.getBinarySemaphore().acquire();

                    // if failed, set index to rollback and return
                    if (multipleChangeLock.changeFailed()) {
                        // rollback
                        rollbackIndex = i - 1;
                        if(rollbackIfFail){
                            rollback();
                        }
                        else {
                            changeStateToAuthenticatedState(provider);
                            triggerFailureEvent();
                        }

                        // Returns the permit so a RollbackTask just started, which acquires the
                        // same semaphore, can proceed.
                        multipleChangeLock.getBinarySemaphore().release();
                        return false;
                    } else { // change next step
                        ChangeAction action = iterator.next();
                        internalChange(action, false);
                    }
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "run() : exception1 : " + e.getMessage());
                changeStateToAuthenticatedState(provider);
                triggerFailureEvent();
                return false;
            }

            // after all changes ends, notify success event back to user
            try {
                // keep finishing change first and then check if it's interrupted or failed
                multipleChangeLock.getBinarySemaphore().acquire();

                // if the last change failed, set index to rollback and rollback when requested
                if (multipleChangeLock.changeFailed()) {
                    rollbackIndex = i - 1;
                    if (rollbackIfFail) {
                        rollback();
                        multipleChangeLock.getBinarySemaphore().release();
                        return false;
                    }
                }

                // change state to authenticated state when success or authenticated callback is called
                changeStateToAuthenticatedState(provider);

                // if successfully completed, invoke callback when set
                if (multiplePropertyListener != null) {
                    // not interrupted
                    if (!interrupted() && !multipleChangeLock.changeFailed()) {
                        multiplePropertyListener.onChangeMultiplePropertyCompleted(MultiplePropertyChangeBuilder.this);
                    }
                    // interrupted or failed
                    else {
                        // When the loop ran to the end, i equals the list size, so 3 actions
                        // report index 2.
                        multiplePropertyListener.onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder.this,
                                i == 0 ? 0 : i - 1, -1);
                    }
                }

                return true;
            } catch (InterruptedException e) {
                Log.e(TAG, "run() : exception2 : " + e.getMessage());
                changeStateToAuthenticatedState(provider);
                triggerFailureEvent();
                return false;
            }
        }

        /**
         * Only leaves ChangingMultiplePropertyState; any other state set meanwhile is kept.
         */
        private void changeStateToAuthenticatedState(CentralStateProvider provider){
            if(provider.getCurrentState()==provider.getChangingMultiplePropertyState()){
                provider.setCurrentState(provider.getAuthenticatedState());
            }
        }

        // trigger fail event
        private void triggerFailureEvent(){
            if(multiplePropertyListener!=null){
                // Third argument -1 marks commit-side failures; RollbackTask sends 0 when rollback
                // fails and 1 when it completes.
                multiplePropertyListener.onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder.this, rollbackIndex, -1);
            }
        }
    }

    /**
     * Rewrites previous values for actions 0..rollbackIndex, newest first, waiting for a permit
     * before each write.
     */
    private class RollbackTask extends Thread{
        private final String TAG = RollbackTask.class.getSimpleName();
        /**
         * Copied at construction and shadows the builder's field, so later changes to the
         * builder's index do not affect a running rollback.
         */
        private int rollbackIndex;
        private MultipleChangeBinarySemaphore lock;

        public RollbackTask(int rollbackIndex, MultipleChangeBinarySemaphore lock){
            this.rollbackIndex = rollbackIndex;
            this.lock = lock;
            this.setName(TAG);
        }

        @Override
        public void run() {
            CentralStateProvider provider = stateProviderGetter.getCentralStateProvider();
            // the failed write that started the rollback is not a failure of the rollback
            multipleChangeLock.resetChangeFailFlag();
            LinkedList<ChangeAction> rollbackList = getRollbackActionList();
            Iterator<ChangeAction> iterator = rollbackList.iterator();

            // start to rollback multiple properties that are done.
            try {
                while (!interrupted() && iterator.hasNext()) {
                    // keep finishing change first and then check if it's failed
                    multipleChangeLock.getBinarySemaphore().acquire();

                    // if failed, notify the rollback failure and return
                    if (multipleChangeLock.changeFailed()) {
                        // change state to Authenticated
                        changeStateToAuthenticatedState(provider);

                        if (multiplePropertyListener != null) {
                            triggerFailureEventWithRollbackFail();
                        }
                        multipleChangeLock.getBinarySemaphore().release();
                        return;
                    }
                    // go to next step for rollback
                    ChangeAction action = iterator.next();
                    internalChange(action, true);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "run() : exception : " + e.getMessage());
                changeStateToAuthenticatedState(provider);
                if (multiplePropertyListener != null) {
                    triggerFailureEventWithRollbackFail();
                    multipleChangeLock.getBinarySemaphore().release();
                }
                return;
            }

            // after all rollbacks ends, notify the rollback result back to user
            if(multiplePropertyListener!=null) {
                // Without a listener the final wait and the state restore happen after this
                // block.
                try {
                    // keep finishing change first and then check if it's interrupted
                    multipleChangeLock.getBinarySemaphore().acquire();

                    changeStateToAuthenticatedState(provider);
                    // interrupted() also clears the thread's interrupt flag.
                    if (interrupted()) {
                        triggerFailureEventWithRollbackFail();
                    }
                    else {
                        multiplePropertyListener.onChangeMultiplePropertyFailed(
                                MultiplePropertyChangeBuilder.this, this.rollbackIndex,
                                1);
                    }
                } catch(InterruptedException e){
                    Log.e(TAG, "run() : exception : " + e.getMessage());
                    triggerFailureEventWithRollbackFail();
                }
                return;
            }
            try {
                // keep finishing change first before leaving the changing state
                multipleChangeLock.getBinarySemaphore().acquire();
            } catch (InterruptedException e) {
                Log.e(TAG, "run() : exception : " + e.getMessage());
            }
            changeStateToAuthenticatedState(provider);
        }

        // trigger fail event
        private void triggerFailureEventWithRollbackFail(){
            multiplePropertyListener.onChangeMultiplePropertyFailed(
                    MultiplePropertyChangeBuilder.this, this.rollbackIndex,
                    0);
        }

        private void changeStateToAuthenticatedState(CentralStateProvider provider){
            if(provider.getCurrentState()==provider.getChangingMultiplePropertyState()){
                provider.setCurrentState(provider.getAuthenticatedState());
            }
        }

        /**
         * Example: with 3 actions and rollbackIndex 1 the list is [action 1, action 0]; with -1 it
         * is empty.
         */
        private LinkedList<ChangeAction> getRollbackActionList() {
            LinkedList<ChangeAction> rollbackList = new LinkedList<ChangeAction>();

            Iterator<ChangeAction> iterator = changeActions.iterator();
            for(int i=0; iterator.hasNext(); i++){
                // Stops at the first index past rollbackIndex, so the rest of the list is never
                // visited.
                if(i<=this.rollbackIndex){
                    ChangeAction action = iterator.next();
                    rollbackList.addFirst(action);
                }else {
                    break;
                }
            }
            return rollbackList;
        }
    }
}
