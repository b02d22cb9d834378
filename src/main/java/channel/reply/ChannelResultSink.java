/*
 * Declares the callback pair through which a handled channel call reports an error or a successful
 * result.
 */
package channel.reply;

public interface ChannelResultSink {
    void error(Object details, String message);

    void success(Object data);
}
