package com.ixsalin.cryptography.entity;

/** Stand-in (vendor crypto SDK): the algorithms a scene may name. */
public enum EncryptEnum {
    AES, RSA
}
