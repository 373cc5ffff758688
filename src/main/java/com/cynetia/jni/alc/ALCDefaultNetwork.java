package com.cynetia.jni.alc;

import com.cynetia.jni.alc.inter.IALCNetwork;

public class ALCDefaultNetwork implements IALCNetwork {
    @Override public void cancel(String s1) {

    }

    @Override public String requestSynchronous(String s1, String s2) {
        return null;
    }

    @Override public String sendRequest(int i, String s, String s1) {
        return null;
    }
}
