/*
 * Holds one check error, made of a number, text, timestamp and generic email header: equality and
 * hashing use only the error number, while ordering uses the time, so a hash set keeps one entry
 * per number and sorting puts the earliest first.
 */
package ch.bruker.cu5.logic.feature.error;

public class CheckErrorText<EmailHeaderType> implements Comparable<CheckErrorText<EmailHeaderType>>{

    public String errorText;
    /**
     * Set to creation time unless the four-argument constructor supplies one.
     */
    private long errorTime = System.currentTimeMillis();
    public final String errorNumber;
    private final EmailHeaderType emailHeader; // header of email
    
    public CheckErrorText(String errorNumber, String errorText, EmailHeaderType emailHeader){
        this.errorNumber = errorNumber;
        this.errorText = errorText;
        this.emailHeader = emailHeader;
    }
    
    public CheckErrorText(long errorTime, String errorNumber, String errorText, EmailHeaderType emailHeader){
        this.errorTime = errorTime;
        this.errorNumber = errorNumber;
        this.errorText = errorText;
        this.emailHeader = emailHeader;
    }
    
    /**
     * Passes errorTime so the copy keeps the original timestamp.
     */
    public CheckErrorText<EmailHeaderType> copy(){
        return new CheckErrorText<EmailHeaderType>(errorTime, errorNumber, errorText, emailHeader);
    }
    
    @Override
    public boolean equals(Object o){
        // A null argument fails instanceof, so it returns false.
        if(o instanceof CheckErrorText){
            return ((CheckErrorText<?>)o).errorNumber.equals(errorNumber); // same error number -> probably same error
        }
        return false;
    }
    
    @Override
    public int hashCode(){
        return errorNumber.hashCode();
    }

    public long getErrorTime() {
        return errorTime;
    }
    
    public EmailHeaderType getEmailHeader() {
        return emailHeader;
    }

    @Override
    public int compareTo(CheckErrorText<EmailHeaderType> o) {
        // Earlier time sorts first; 1000 against 2000 gives a negative result.
        return Long.valueOf(errorTime).compareTo(o.errorTime);
    }

}
