/*
 * Shared constants: string keys used as cursor column names (Qid, Sel, Programe, full_Name, Phone,
 * Address and others), the database file name and version, and integer codes for the sync status
 * of stored rows.
 */
package org.daldania.login.str;

public  class Strings {
    public  static final String Instruction = "instruction";
    public static final String PQuestion = "pquestion";
    public static final String Chapters = "chapters";
    public static final String Question = "question";
    public static final String Sname = "sname";
    public static final String full_Name = "full_Name";
    public static final String Status = "status";
    public static final String Score = "score";
    public static final String Phone = "phone";
    public static final String Qid = "qid";
    public static final String Sel = "sel";
    public static final String Note = "note";
    public static final String Cname = "cname";
    public static final String Subject = "subject";
    public static final String Programe = "programe";
    public static final String Programmes = "programmes";
    public static final String Address = "address";
    public static final String Profile = "profile";
    public static final String HScore = "tscore";
    public static final String Content = "content";
    public static final String Cbody = "cbody";
    /**
     * Unlike the keys above, version and db are not final, so any code can reassign them at
     * runtime.
     */
    public static int version = 7;
    public static String db = "elearning.db";

    /**
     * The three codes are compared with a row's status column; EndTest shows a stored score only
     * when the status equals NAME_SYNCED_WITH_SERVER, which is 1.
     */
    public static final int NAME_NOT_SYNCED_WITH_SERVER = 0;
    public static final int NAME_SYNCED_WITH_SERVER = 1;
    public static final int NAME_SYNCED_WITH_OTHER = 2;
    public static final String DATA_SAVED_BROADCAST = "data saved";
    /**
     * Android's CursorAdapter classes need a column with exactly this name in any cursor they
     * display.
     */
    public static final String ID = "_id";
}
