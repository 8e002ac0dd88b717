// The Android steps of the Maven build, run by gmavenplus at generate-sources:
// 1. unpacks each AAR dependency under target/aar and puts its classes.jar on the class path;
// 2. links src/main/res with the AARs' res through Debian's aapt into R.java (the app's package and
//    each AAR's) and target/resources.ap_, and tells Robolectric where they are;
// 3. builds the native stand-ins of stubs/native with gcc under the names ScanBackupActivity loads.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)

def run = { List cmd ->
    def proc = cmd.collect { it.toString() }.execute()
    def out = new StringBuilder()
    proc.waitForProcessOutput(out, out)
    if (proc.exitValue() != 0) throw new IllegalStateException("${cmd[0]} failed:\n$out")
}

def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.addedToClasspath = true
onClassPath.language = 'java'
def resDirs = [], packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aar/${aar.groupId}.${aar.artifactId}")
    if (!dir.exists()) {
        new ZipFile(aar.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { entry ->
                def out = new File(dir, entry.name)
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(entry) }
            }
        }
    }
    aar.file = new File(dir, 'classes.jar')
    aar.artifactHandler = onClassPath
    if (aar.scope == 'compile') {
        if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
        packages << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def assets = new File(base, 'src/main/assets')
def gen = new File(target, 'generated-sources/r')
def resourceApk = new File(target, 'resources.ap_')
gen.mkdirs()
run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-S', new File(base, 'src/main/res')] +
        resDirs.collectMany { ['-S', it] } +
        ['-A', assets, '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen, '-F', resourceApk,
         '--extra-packages', packages.join(':')])
project.addCompileSourceRoot(gen.path)
['src/start/java', 'stubs/server'].each { project.addTestCompileSourceRoot(new File(base, it).path) }

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest}
android_resource_apk=${resourceApk}
android_merged_assets=${assets}
android_custom_package=com.bralarex.zhuoshixiongwxhfds
"""

def nativeDir = new File(target, 'native')
nativeDir.mkdirs()
def javaHome = System.getProperty('java.home')
def scan = new File(base, 'src/main/java/com/bralarex/zhuoshixiongwxhfds/Activities/ScanBackupActivity.kt')
(scan.text =~ /System\.loadLibrary\("([^"]+)"\)/).collect { it[1] }.each { name ->
    def source = new File(base, "stubs/native/${name}.c")
    run(['gcc', '-shared', '-fPIC', '-I', "$javaHome/include", '-I', "$javaHome/include/linux",
         '-o', new File(nativeDir, "lib${name}.so"), source.exists() ? source : new File(base, 'stubs/native/empty.c')])
}
