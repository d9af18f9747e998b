/* Stand-in for the streaming engine's native library: StreamingModeActivity.gc_set_object()
 * hands the engine the class whose static callbacks it calls. There is no engine here, so it
 * does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_jp_co_ralretro_base_activity_StreamingModeActivity_gc_1set_1object(JNIEnv *env, jclass cls)
{
}
