package cn.cs.callme.task;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the code the callme service keeps for a csid.
 */
public class FetchTask implements Callable<TaskResult> {

    /**
     * A code is a run of word characters between two ￥ signs; group 1 is the code itself.
     */
    private static final Pattern CODE = Pattern.compile("￥(\\w+)￥");

    private final String csid;

    public FetchTask(String csid) {
        this.csid = csid;
    }

    /**
     * Always returns a TaskResult. Its value is the first code found, without the ￥ signs, or
     * null when there is none, the answer is not 2xx, or the request fails.
     */
    @Override
    public TaskResult call() {
        TaskResult result = new TaskResult();
        try {
            String body = CheckTask.get("http://www.sprzny.com/api/appfox/3?appid="
                    + CheckTask.encode(csid));
            // A null body is a non-2xx answer; the value then stays unset.
            if (body != null) {
                Matcher matcher = CODE.matcher(body);
                // Only the first match is used, so "x￥abc￥y￥def￥" gives "abc". A code containing
                // "-" never matches, because "-" is not a word character.
                if (matcher.find()) {
                    result.setValue(matcher.group(1));
                }
            }
        } catch (Exception e) {
            // Any failure, including one in encode, ends as a null value rather than an exception.
            result.setValue(null);
        }
        return result;
    }
}
