package app.api;

import m5.ChipSelectionListener;
import n5.FunctionReference;
import n5.Intrinsics;
import n5.NoReceiver;

import org.json.JSONObject;

public final class AgentLevelParser extends FunctionReference implements ChipSelectionListener {
    /**
     * Shared instance with no bound receiver. Each call forwards a non-null JSONObject to
     * ApiClient.parseLevel, and a null argument throws before parsing.
     */
    public static final AgentLevelParser LEVEL_PARSER = new AgentLevelParser(1, NoReceiver.INSTANCE, n5.e.class, "level", "parsePerformance$level(Lorg/json/JSONObject;)Lcom/garletra/khb/business/AgentLevel;");

    public AgentLevelParser(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }

    @Override
    public final Object invoke(Object obj) {
        JSONObject object = (JSONObject) obj;
        Intrinsics.checkNotNullParameter(object, "p0");
        return ApiClient.parseLevel(object);
    }
}
