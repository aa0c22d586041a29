package com.zaldevel.datepick;

/**
 * Holds the callback through which MyDatePick hands back the chosen date.
 */
public class MyAlertDialog {

    /**
     * The date picker's listener calls this on the main thread, and only when the user sets a
     * date.
     */
    public interface IChooseDateValue {
        /**
         * @param date the chosen date as yyyy-MM-dd
         */
        void onChooseDateValue(String date);
    }
}
