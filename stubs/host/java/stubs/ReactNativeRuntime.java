// Stands in for React Native's native runtime (the JS engine, the C++ bridge and the native maps and arrays),
// which cannot load on the JVM. React Native's Java classes are the real ones; these Robolectric shadows
// (registered in src/test/resources/robolectric.properties, whose instrumentedPackages make the other native
// methods of the bridge no-ops) replace only the native part: native libraries load nothing,
// Arguments.createMap/createArray give JavaOnlyMap/JavaOnlyArray, WritableNativeMap/Array keep their values in
// a JavaOnlyMap/JavaOnlyArray, and no JS runs: a call to a JS module (such as
// getJSModule(RCTDeviceEventEmitter.class).emit(name, data)) is recorded in `calls` and printed.
// Creating the React context is React Native's own code over this bridge, on its own threads: it builds the
// native modules and view managers from the packages added to the builder, and tells the
// ReactInstanceEventListeners through the main looper. Yoga nodes and fresco's native memory are no-ops too;
// UI frames come one per 17 ms of the Robolectric clock.
package stubs;

import android.content.Context;
import com.facebook.react.bridge.*;
import com.facebook.react.modules.core.ChoreographerCompat;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.yoga.YogaNative;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

public final class ReactNativeRuntime {
    /** A call from Java to a JS module, with the arguments as passed (emit: args.get(0) the name, args.get(1) the data). */
    public record JsCall(String module, String method, List<Object> args) {}

    public static final List<JsCall> calls = new CopyOnWriteArrayList<>();

    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation protected static void init(Context context, boolean exopackage) {}
        @Implementation protected static boolean loadLibrary(String name) { return true; }
    }

    @Implements(NativeLoader.class)
    public static class ShadowNativeLoader {
        @Implementation protected static boolean loadLibrary(String name) { return true; }
    }

    /** Yoga (layout) nodes get a handle; their native calls do nothing. */
    @Implements(YogaNative.class)
    public static class ShadowYogaNative {
        @Implementation protected static long jni_YGConfigNewJNI() { return 1; }
        /**
         * Every node and config gets handle 1, where real Yoga gives each one its own native
         * pointer.
         */
        @Implementation protected static long jni_YGNodeNewJNI() { return 1; }
        @Implementation protected static long jni_YGNodeNewWithConfigJNI(long config) { return 1; }
    }

    /** Frames come one per 17 ms of (Robolectric) clock, as vsync spaces them, not back to back. */
    @Implements(ChoreographerCompat.class)
    public static class ShadowChoreographerCompat {
        @RealObject ChoreographerCompat choreographer;
        @Implementation protected void postFrameCallback(ChoreographerCompat.FrameCallback callback) { choreographer.postFrameCallbackDelayed(callback, 17); }
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation protected static WritableMap createMap() { return new JavaOnlyMap(); }
        @Implementation protected static WritableArray createArray() { return new JavaOnlyArray(); }
    }

    @Implements(className = "com.facebook.react.bridge.JavaScriptModuleRegistry$JavaScriptModuleInvocationHandler")
    public static class ShadowJavaScriptModuleInvocationHandler {
        @RealObject Object handler;

        @Implementation protected Object invoke(Object proxy, Method method, Object[] args) {
            Class<? extends JavaScriptModule> module = ReflectionHelpers.getField(handler, "mModuleInterface");
            JsCall call = new JsCall(JavaScriptModuleRegistry.getJSModuleName(module), method.getName(),
                    args == null ? List.of() : Arrays.asList(args));
            calls.add(call);
            System.out.println("JS <- " + call.module() + "." + call.method() + call.args());
            return null;
        }
    }

    /** Nested maps and arrays put as JavaOnly ones are read back as native ones, as ReadableNativeMap/Array expect. */
    static Object toNative(Object value) {
        if (value instanceof ReadableMap map && !(value instanceof ReadableNativeMap)) return Arguments.makeNativeMap(Arguments.toBundle(map));
        if (value instanceof ReadableArray array && !(value instanceof ReadableNativeArray)) return Arguments.makeNativeArray(Arguments.toList(array));
        return value;
    }

    @Implements(NativeMap.class)
    public static class ShadowNativeMap {
        final JavaOnlyMap map = new JavaOnlyMap();
        @Implementation public String toString() { return map.toString(); }
    }

    @Implements(ReadableNativeMap.class)
    public static class ShadowReadableNativeMap extends ShadowNativeMap {
        @Implementation protected String[] importKeys() { return map.toHashMap().keySet().toArray(new String[0]); }
        @Implementation protected Object[] importValues() { return Arrays.stream(importKeys()).map(k -> toNative(map.toHashMap().get(k))).toArray(); }
        @Implementation protected Object[] importTypes() { return Arrays.stream(importKeys()).map(map::getType).toArray(); }
    }

    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap extends ShadowReadableNativeMap {
        @Implementation protected void putBoolean(String key, boolean value) { map.putBoolean(key, value); }
        @Implementation protected void putDouble(String key, double value) { map.putDouble(key, value); }
        @Implementation protected void putInt(String key, int value) { map.putInt(key, value); }
        @Implementation protected void putNull(String key) { map.putNull(key); }
        @Implementation protected void putString(String key, String value) { map.putString(key, value); }
        @Implementation protected void putMap(String key, ReadableMap value) { map.putMap(key, value); }
        @Implementation protected void putArray(String key, ReadableArray value) { map.putArray(key, value); }
        @Implementation protected void merge(ReadableMap source) { map.merge(JavaOnlyMap.deepClone(source)); }
    }

    @Implements(NativeArray.class)
    public static class ShadowNativeArray {
        final JavaOnlyArray array = new JavaOnlyArray();
        @Implementation public String toString() { return array.toString(); }
    }

    @Implements(ReadableNativeArray.class)
    public static class ShadowReadableNativeArray extends ShadowNativeArray {
        @Implementation protected Object[] importArray() { return array.toArrayList().stream().map(ReactNativeRuntime::toNative).toArray(); }
        @Implementation protected Object[] importTypeArray() { return java.util.stream.IntStream.range(0, array.size()).mapToObj(array::getType).toArray(); }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray extends ShadowReadableNativeArray {
        @Implementation protected void pushNull() { array.pushNull(); }
        @Implementation protected void pushBoolean(boolean value) { array.pushBoolean(value); }
        @Implementation protected void pushDouble(double value) { array.pushDouble(value); }
        @Implementation protected void pushInt(int value) { array.pushInt(value); }
        @Implementation protected void pushString(String value) { array.pushString(value); }
        @Implementation protected void pushArray(ReadableArray value) { array.pushArray(value); }
        @Implementation protected void pushMap(ReadableMap value) { array.pushMap(value); }
    }
}
