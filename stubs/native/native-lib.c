/*
 * Stand-in for the maker's native backup engine (native-lib), which can't be had. It does plainly
 * what the app asks of the engine:
 *
 * GetLocalBackupsInfo lists the backups in the folder "Backup" of the phone's external storage
 * (Environment.getExternalStorageDirectory()/Backup): each folder in it is one backup, with
 *   date    the folder's modification time in ms,
 *   size    the bytes of all files under it,
 *   path    the folder,
 *   wechatPath / qqPath / momoPath  its entry named com.tencent.mm / com.tencent.mobileqq /
 *           com.immomo.momo, else "",
 *   bEncrypt  true when the folder holds a file named "encrypted".
 *
 * AnalysisBackupData "decompresses" a backup's WeChat data: the stand-in backups hold WeChat's
 * account databases and media files already in their analysed form, so it copies everything under
 * the backup's wechatPath into the given iThmb folder. It returns 0, or -1 when that fails.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static long long tree_size(const char *path) {
    struct stat st;
    if (lstat(path, &st) != 0) return 0;
    if (!S_ISDIR(st.st_mode)) return S_ISREG(st.st_mode) ? st.st_size : 0;
    long long total = 0;
    DIR *dir = opendir(path);
    if (!dir) return 0;
    struct dirent *entry;
    char child[4096];
    while ((entry = readdir(dir)) != NULL) {
        if (!strcmp(entry->d_name, ".") || !strcmp(entry->d_name, "..")) continue;
        snprintf(child, sizeof child, "%s/%s", path, entry->d_name);
        total += tree_size(child);
    }
    closedir(dir);
    return total;
}

static int copy_tree(const char *from, const char *to) {
    struct stat st;
    if (stat(from, &st) != 0) return -1;
    if (!S_ISDIR(st.st_mode)) {
        FILE *in = fopen(from, "rb"), *out = in ? fopen(to, "wb") : NULL;
        char buffer[65536];
        size_t n;
        int result = out ? 0 : -1;
        while (out && (n = fread(buffer, 1, sizeof buffer, in)) > 0) {
            if (fwrite(buffer, 1, n, out) != n) result = -1;
        }
        if (in) fclose(in);
        if (out) fclose(out);
        return result;
    }
    if (mkdir(to, 0755) != 0 && stat(to, &st) != 0) return -1;
    DIR *dir = opendir(from);
    if (!dir) return -1;
    struct dirent *entry;
    char child_from[4096], child_to[4096];
    int result = 0;
    while ((entry = readdir(dir)) != NULL) {
        if (!strcmp(entry->d_name, ".") || !strcmp(entry->d_name, "..")) continue;
        snprintf(child_from, sizeof child_from, "%s/%s", from, entry->d_name);
        snprintf(child_to, sizeof child_to, "%s/%s", to, entry->d_name);
        if (copy_tree(child_from, child_to) != 0) result = -1;
    }
    closedir(dir);
    return result;
}

static void set_string(JNIEnv *env, jobject obj, jclass cls, const char *field, const char *value) {
    jstring text = (*env)->NewStringUTF(env, value);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;"), text);
    (*env)->DeleteLocalRef(env, text);
}

static void set_app_path(JNIEnv *env, jobject obj, jclass cls, const char *field, const char *backup, const char *package) {
    char path[4096];
    struct stat st;
    snprintf(path, sizeof path, "%s/%s", backup, package);
    set_string(env, obj, cls, field, stat(path, &st) == 0 ? path : "");
}

JNIEXPORT void JNICALL
Java_com_bralarex_zhuoshixiongwxhfds_Activities_ScanBackupActivity_00024Companion_GetLocalBackupsInfo(
        JNIEnv *env, jobject companion, jobject list, jobject backupInfo, jobject abInitPara) {
    jclass environment = (*env)->FindClass(env, "android/os/Environment");
    jobject storage = (*env)->CallStaticObjectMethod(env, environment,
            (*env)->GetStaticMethodID(env, environment, "getExternalStorageDirectory", "()Ljava/io/File;"));
    jclass fileClass = (*env)->GetObjectClass(env, storage);
    jstring storagePath = (*env)->CallObjectMethod(env, storage,
            (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;"));
    const char *storageChars = (*env)->GetStringUTFChars(env, storagePath, NULL);
    char backupRoot[4096];
    snprintf(backupRoot, sizeof backupRoot, "%s/Backup", storageChars);
    (*env)->ReleaseStringUTFChars(env, storagePath, storageChars);

    jclass infoClass = (*env)->GetObjectClass(env, backupInfo);
    jmethodID newInfo = (*env)->GetMethodID(env, infoClass, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");

    struct dirent **entries;
    int count = scandir(backupRoot, &entries, NULL, alphasort);
    for (int i = 0; i < count; i++) {
        char path[4096], marker[4096];
        struct stat st;
        snprintf(path, sizeof path, "%s/%s", backupRoot, entries[i]->d_name);
        int isBackup = entries[i]->d_name[0] != '.' && stat(path, &st) == 0 && S_ISDIR(st.st_mode);
        free(entries[i]);
        if (!isBackup) continue;

        jobject info = (*env)->NewObject(env, infoClass, newInfo);
        (*env)->SetLongField(env, info, (*env)->GetFieldID(env, infoClass, "date", "J"),
                (jlong) st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000);
        (*env)->SetLongField(env, info, (*env)->GetFieldID(env, infoClass, "size", "J"), tree_size(path));
        snprintf(marker, sizeof marker, "%s/encrypted", path);
        (*env)->SetBooleanField(env, info, (*env)->GetFieldID(env, infoClass, "bEncrypt", "Z"),
                stat(marker, &st) == 0 ? JNI_TRUE : JNI_FALSE);
        set_string(env, info, infoClass, "path", path);
        set_app_path(env, info, infoClass, "wechatPath", path, "com.tencent.mm");
        set_app_path(env, info, infoClass, "qqPath", path, "com.tencent.mobileqq");
        set_app_path(env, info, infoClass, "momoPath", path, "com.immomo.momo");
        (*env)->CallBooleanMethod(env, list, add, info);
        (*env)->DeleteLocalRef(env, info);
    }
    if (count >= 0) free(entries);
}

JNIEXPORT jint JNICALL
Java_com_bralarex_zhuoshixiongwxhfds_Activities_AnalysisDataActivity_00024Companion_AnalysisBackupData(
        JNIEnv *env, jobject companion, jobject backupInfo, jstring iThmbPath, jobject abInitPara) {
    jclass infoClass = (*env)->GetObjectClass(env, backupInfo);
    jstring wechatPath = (*env)->GetObjectField(env, backupInfo,
            (*env)->GetFieldID(env, infoClass, "wechatPath", "Ljava/lang/String;"));
    const char *from = (*env)->GetStringUTFChars(env, wechatPath, NULL);
    const char *to = (*env)->GetStringUTFChars(env, iThmbPath, NULL);
    struct stat st;
    int result = from[0] != '\0' && stat(from, &st) == 0 && S_ISDIR(st.st_mode) ? copy_tree(from, to) : -1;
    (*env)->ReleaseStringUTFChars(env, wechatPath, from);
    (*env)->ReleaseStringUTFChars(env, iThmbPath, to);
    return result;
}
