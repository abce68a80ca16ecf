/* Stand-in for the cocos2d-x engine's game library (libhelloworld): the natives the Java side
 * declares, each printing what it got to stderr. */

#include <jni.h>
#include <stdio.h>

/* com.lt.game.GameEngine.closeWebView(): the game learns the web page closed. */
JNIEXPORT void JNICALL Java_com_lt_game_GameEngine_closeWebView(JNIEnv *env, jclass cls)
{
	fprintf(stderr, "engine: closeWebView\n");
	fflush(stderr);
}

/* org.lt.wigte.view.JavaScriptInterface.nativeSendMsg(int): a message id from the web page. */
JNIEXPORT void JNICALL Java_org_lt_wigte_view_JavaScriptInterface_nativeSendMsg(JNIEnv *env, jclass cls, jint id)
{
	fprintf(stderr, "engine: nativeSendMsg %d\n", (int) id);
	fflush(stderr);
}
