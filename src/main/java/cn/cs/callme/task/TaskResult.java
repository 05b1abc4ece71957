/*
 * Holds one mutable string, the result type of the fetch Future.
 */
package cn.cs.callme.task;

public class TaskResult {
    /**
     * Null until setValue is called.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
