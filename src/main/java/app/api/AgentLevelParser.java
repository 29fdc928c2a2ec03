/*
 * Wraps ApiClient.parseLevel as a one-argument Kotlin function object, so it can be passed
 * wherever a JSONObject-to-model converter is expected. The shared LEVEL_PARSER instance has no
 * bound receiver. Its invoke casts the argument to JSONObject, rejects null, then delegates.
 */
package app.api;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.CallableReference;

import org.json.JSONObject;

public final class AgentLevelParser extends FunctionReferenceImpl implements Function1 {
    public static final AgentLevelParser LEVEL_PARSER = new AgentLevelParser(1, CallableReference.NO_RECEIVER, ApiClient.class, "level", "parsePerformance$level(Lorg/json/JSONObject;)Lcom/garletra/khb/business/AgentLevel;");

    public AgentLevelParser(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }

    @Override
    public final Object invoke(Object obj) {
        JSONObject object = (JSONObject) obj;
        Intrinsics.checkNotNullParameter(object, "p0");
        return ApiClient.parseLevel(object);
    }
}
