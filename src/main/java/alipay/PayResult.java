/*
 * Keeps only the resultStatus entry of the map that PayTools.str2map builds from the raw answer,
 * and drops the other entries.
 */
package alipay;

/**
 * Alipay's answer "resultStatus={..};memo={..};result={..}" taken apart.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        resultStatus = PayTools.str2map(rawResult).get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
