/*
 * Plain JUnit tests for the small adapters between channels, coroutines and callbacks: each test
 * builds one object by hand, uses it the way the app would and checks the result, with no activity
 * or Robolectric runner involved.
 */
package com.example.phone_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.telephony.ContactLookupTask;

import callback.PendingResult;

import channel.reply.MethodCallRequest;
import channel.reply.WrappedChannelCall;

import coroutine.internal.LambdaBase;


import dispatch.CallbackHolder;
import dispatch.DispatchedTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.functions.Function2;

import messaging.CallContext;
import messaging.ChannelEndpoint;

import org.json.JSONObject;
import org.junit.Test;

import tasks.CancellableTask;

public class AdaptersTest {
    /**
     * A two-argument lambda that does nothing: it exists so LambdaBase's arity, toString and
     * releaseIntercepted can be observed, and neither body is called here.
     */
    static final class Sum extends LambdaBase implements Function2<Object, Object, Object> {
        Sum(Continuation<Object> completion) {
            super(2, completion);
        }

        @Override
        protected Object invokeSuspend(Object result) {
            return null;
        }

        @Override
        public Object invoke(Object first, Object second) {
            return null;
        }
    }

    @Test
    public void methodCallRequestReadsItsMapAndAppendsReplies() {
        // Map.of rejects null values, so the null transactionId goes into a HashMap copy
        // afterwards; hasTransactionId is true despite the null value, so it tests for the key,
        // and it is false on an empty map.
        Map<String, Object> arguments = new HashMap<>(Map.of("method", "query", "sql", "SELECT 1"));
        arguments.put("transactionId", null);
        MethodCallRequest request = new MethodCallRequest(arguments, false);
        assertEquals("query", request.getMethodName());
        assertEquals("SELECT 1", request.getArgument("sql"));
        assertTrue(request.hasTransactionId());
        assertFalse(new MethodCallRequest(Map.of(), false).hasTransactionId());
        List<Object> replies = new ArrayList<>();
        // A success or error is held until addSuccessReply or addErrorReply appends it; the
        // expected list shows a success as {result: value} and an error as {error: {code, message,
        // data}}, where data repeats the code given as details.
        request.getResultSink().success(5);
        request.addSuccessReply((ArrayList) replies);
        request.getResultSink().error("SQL_ERROR", "no such table");
        request.addErrorReply((ArrayList) replies);
        assertEquals(List.of(Map.of("result", 5), Map.of("error",
                Map.of("code", "SQL_ERROR", "message", "no such table", "data", "SQL_ERROR"))), replies);

        // Built with true, the request suppresses replies: both add calls leave the list at the
        // two entries from above.
        MethodCallRequest silent = new MethodCallRequest(arguments, true);
        assertTrue(silent.isReplySuppressed());
        silent.addSuccessReply((ArrayList) replies);
        silent.addErrorReply((ArrayList) replies);
        assertEquals(2, replies.size());
    }

    @Test
    public void wrappedChannelCallReadsMapOrJsonAndRepliesToItsPendingResult() throws Exception {
        ChannelEndpoint reply = new ChannelEndpoint();
        // The PendingResult wraps a ChannelEndpoint, which records what it receives in result and
        // errorMessage, so the sink's calls can be read back.
        WrappedChannelCall call = new WrappedChannelCall(
                new CallContext("update", Map.of("transactionId", 1, "id", 7)), new PendingResult(reply));
        assertEquals("update", call.getMethodName());
        assertEquals(7, call.getArgument("id"));
        assertTrue(call.hasTransactionId());
        call.getResultSink().success("done");
        assertEquals("done", reply.result);
        // With null details, only the message is checked.
        call.getResultSink().error(null, "failed");
        assertEquals("failed", reply.errorMessage);

        // Arguments may also be a JSONObject; "id" reads back as the Integer 8, and without a
        // "transactionId" key there is no transaction id.
        WrappedChannelCall json = new WrappedChannelCall(
                new CallContext("update", new JSONObject("{\"id\": 8}")), new PendingResult(reply));
        assertEquals(8, json.getArgument("id"));
        assertFalse(json.hasTransactionId());
        // Null arguments mean no transaction id rather than an error, and a null PendingResult is
        // fine while the sink is unused; any other type, here an Integer, makes both readers throw
        // ClassCastException.
        assertFalse(new WrappedChannelCall(new CallContext("update", null), null).hasTransactionId());
        WrappedChannelCall other = new WrappedChannelCall(new CallContext("update", 3), null);
        assertThrows(ClassCastException.class, other::hasTransactionId);
        assertThrows(ClassCastException.class, () -> other.getArgument("id"));
    }

    @Test
    public void lambdaReportsArityAndItsFunctionType() {
        // getArity reports the 2 passed to LambdaBase; with no completion, toString shows the
        // Function2 type with its type arguments, and with another lambda as completion it reads
        // "Continuation at" plus the class name.
        Sum sum = new Sum(null);
        assertEquals(2, sum.getArity());
        assertEquals("Function2<java.lang.Object, java.lang.Object, java.lang.Object>", sum.toString());
        assertEquals("Continuation at " + Sum.class.getName(), new Sum(sum).toString());
    }

    @Test
    public void releaseInterceptedDetachesALeftCancellableTaskThenMarksCompleted() {
        // A caller whose empty context gives the lambda a context to pass to DispatchedTask;
        // resumeWith is never reached.
        Continuation<Object> caller = new Continuation<>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        Sum sum = new Sum(caller);
        // Builds an intercepted state by hand: a DispatchedTask whose reusableState holds a
        // CancellableTask, placed in the lambda's intercepted field.
        DispatchedTask dispatched = new DispatchedTask(sum.getContext());
        CancellableTask task = new CancellableTask();
        dispatched.reusableState = task;
        sum.intercepted = dispatched;
        // releaseIntercepted has to detach that task and then set intercepted to
        // CompletedContinuation.INSTANCE; the second case reaches the same end state with nothing
        // intercepted.
        sum.releaseIntercepted();
        assertTrue(task.detached);
        assertSame(CompletedContinuation.INSTANCE, sum.intercepted);

        Sum unintercepted = new Sum(caller);
        unintercepted.releaseIntercepted();
        assertSame(CompletedContinuation.INSTANCE, unintercepted.intercepted);
    }

    @Test
    public void callbackTaskDeliversItsTokenAndValue() {
        List<Object> delivered = new ArrayList<>();
        // run hands token 7 and value "Ann" to the holder's callback on the calling thread, since
        // the list is checked right after run returns.
        new ContactLookupTask(new CallbackHolder((token, value) -> delivered.add(token + "=" + value)), 7, "Ann").run();
        assertEquals(List.of("7=Ann"), delivered);
    }
}
