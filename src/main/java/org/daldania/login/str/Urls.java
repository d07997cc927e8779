package org.daldania.login.str;

public class Urls {
    /**
     * Every endpoint below is this base plus a script name, computed once when the class loads.
     * The system property "portal.url" points the app at another portal.
     */
    private static String MAIN_URL = System.getProperty("portal.url", "https://learning-portal.example/mobile/");
    public static final String Register = MAIN_URL + "register.php";
    public static final String Programmes = MAIN_URL + "programmes.php";
    public static final String myProgram = MAIN_URL + "myprogram.php";
    public static final String mySubject = MAIN_URL + "subject.php";
    public static final String myCouses = MAIN_URL + "couses.php";
    public static final String myContent = MAIN_URL + "content.php";
    public static final String myQuestion = MAIN_URL + "questions.php";
    public static final String myAnswers = MAIN_URL + "answers.php";
    public static final String myAll = MAIN_URL + "allanswers.php";
    public static final String MyRegprog = MAIN_URL + "updateprog.php";
    public static final String MyCert = MAIN_URL + "certificate.php";
    public static String LOGIN_URL = MAIN_URL+"login.php";
    /**
     * REGISTER_URL and Register resolve to the same script.
     */
    public static String REGISTER_URL = MAIN_URL+"register.php";
    public static String OTP_VERIFY_URL = MAIN_URL+"verification.php";
    public static String RESET_PASS_URL = MAIN_URL+"reset-password.php";
}
