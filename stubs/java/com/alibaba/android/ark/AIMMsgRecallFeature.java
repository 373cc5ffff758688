// Stand-in for the IM SDK's recall details of a message: who recalled it and a code.
package com.alibaba.android.ark;

public class AIMMsgRecallFeature {
    public AIMMsgRecallType operatorType;
    public String code;

    public AIMMsgRecallType getOperatorType() {
        return operatorType;
    }
}
