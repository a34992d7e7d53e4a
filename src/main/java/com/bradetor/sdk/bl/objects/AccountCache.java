package com.bradetor.sdk.bl.objects;

import com.bradetor.sdk.bl.utils.Helpers;

public class AccountCache {
    private transient String Password;
    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserName() {
        return UserName;
    }

    public String UserName;


    /**
     * Only the encrypted form is kept; getPasswordDecrypt decrypts on each call and caches the
     * plain text in Password, which is transient, so the saved account list never holds it.
     */
    public void setPassword(String password) {
        this.PasswordEncrypt=EncryptPassword(password);
    }

    public String getPasswordDecrypt() {
        if(PasswordEncrypt!=null) {
            Password=DencryptPassword(PasswordEncrypt);
            return Password;
        }
        // No password set gives "", not null.
        return "";
    }

    public String getPasswordEncrypt() {
        return PasswordEncrypt;
    }

    public String PasswordEncrypt;

    private String EncryptPassword(String encryptValue){
        return Helpers.EncryptPassword(encryptValue);
    }
    private String DencryptPassword(String encryptValue){
        return Helpers.DencryptPassword(encryptValue);
    }
}
