package com.heytap.usercenter.accountsdk.model;

/** Stand-in (account SDK): the answer to an account query. */
public class SignInAccount {
    /** The result code of a query made while nobody is signed in. */
    public static final String CODE_NOT_SIGNED_IN = "30001";

    public boolean isLogin;
    public String resultCode;
    public String resultMsg;
    public UserInfo userInfo;

    public static SignInAccount notSignedIn() {
        SignInAccount account = new SignInAccount();
        account.resultCode = CODE_NOT_SIGNED_IN;
        account.resultMsg = "not signed in";
        return account;
    }

    public static class UserInfo {
        public String avatarUrl;
        public String userName;
        public String accountName;
        public String ssoid;
        public String gender;
        public String classifyByAge;
        public String status;
        public String boundPhone;
        public String boundEmail;
        public String country;
        public boolean userNameNeedModify;
        public String registerTime;
    }
}
