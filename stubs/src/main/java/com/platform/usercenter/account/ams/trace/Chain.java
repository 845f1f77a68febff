package com.platform.usercenter.account.ams.trace;

/** Stand-in (account SDK): one traced chain of account calls. */
public class Chain {
    public String chainId;
}
