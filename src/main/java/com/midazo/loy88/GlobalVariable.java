package com.midazo.loy88;

/** The site's settings that every request carries, and the public key that login encrypts with. */
public class GlobalVariable {
    private final String gweb_id = "loy88";
    private final String fromWhere = "android";
    // X.509, Base64: the site keeps the private half
    private final String pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoo8CbMD1OVXziFznuevtnFaXDY44bEuCJdhy36yyLUBMyiSP6wI8riI7vA61niC70jdxz8zaMvYMZEe9DP+z0tvQk5oT24WXEhDq/UuMpqi2VUv+5giAxkEfGelUva7NsVwS/OI1a5J4e2piWlVNfgQT+gLrjX2TG4lsjj0OzElXUFAUeWw1A2zyukgigtjIs/9lfW/bZFMP+YvzNheRCrXhWVd81tZd1IWVl1sgKjDU7nXmEle4bfBeTZuNBUHiOCxnHHfrDFV2JIIkq/AOS0BbztbdrIyJeVLNpeZsJscXcNSrIaNH59s/7qMzIdm8vRa/naIMXJW1OwbAzvsYlQIDAQAB";

    public String getGweb_id() { return gweb_id; }

    public String getFromWhere() { return fromWhere; }

    public String getPubKey() { return pubKey; }
}
