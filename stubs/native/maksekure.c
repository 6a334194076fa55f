/* Stand-in for libMakSekure: MitAdsService returns the base URL of the ads stand-in server
 * (stubs/standin), read from the setting MAKSEKURE_BASE_URL, else this machine's default port. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_five_star_collection_music_player_folder_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject self)
{
    const char *url = getenv("MAKSEKURE_BASE_URL");
    (void) self;
    return (*env)->NewStringUTF(env, url != NULL ? url : "http://127.0.0.1:18765/");
}
