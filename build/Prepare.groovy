// Build step run by gmavenplus in generate-sources:
// 1. copies src/main/java and stubs/ into target/src, less the files that the pom's excluded.sources lists;
// 2. puts each resolved AAR's classes.jar on the class path in place of the AAR;
// 3. remaps the Parcelize compiler plugin from the embeddable compiler's shaded names to kotlinc's;
// 4. runs aapt over src/main/res and the AARs' resources, which makes R for the app and for each AAR's
//    package, and points Robolectric at the resulting resource package.
import java.nio.file.*
import java.util.zip.*
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.*
import org.objectweb.asm.commons.*

def base = project.basedir.toPath()
def target = Paths.get(project.build.directory)
def srcOut = target.resolve('src')

// 1. sources
def excludes = (project.properties['excluded.sources'] ?: '').readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }.toSet()
if (Files.exists(srcOut)) srcOut.toFile().deleteDir()
['src/main/java', 'stubs'].each { root ->
    def dir = base.resolve(root)
    if (!Files.exists(dir)) return
    Files.walk(dir).filter { Files.isRegularFile(it) }.each { f ->
        def rel = base.relativize(f).toString().replace('\\', '/')
        if (rel in excludes) return
        def out = srcOut.resolve(dir.relativize(f).toString())
        Files.createDirectories(out.parent)
        Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING)
    }
}
Files.createDirectories(srcOut)

// 2. AARs
def aarDir = target.resolve('aar')
def aarRes = target.resolve('aar-res')
if (Files.exists(aarRes)) aarRes.toFile().deleteDir()
Files.createDirectories(aarDir)
def resDirs = []
def resPackages = ['com.pelvinex.mobileEnablement.pushProvisioning']   // the push-provisioning module's own R
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def jar = aarDir.resolve("${a.groupId}-${a.artifactId}-${a.version}.jar")
    def res = aarRes.resolve("${a.artifactId}/res")
    def pkg = null
    new ZipFile(a.file).withCloseable { zip ->
        zip.entries().each { e ->
            if (e.name == 'classes.jar') {
                Files.copy(zip.getInputStream(e), jar, StandardCopyOption.REPLACE_EXISTING)
            } else if (e.name.startsWith('res/') && !e.directory) {
                def out = res.resolve(e.name.substring(4))
                Files.createDirectories(out.parent)
                Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING)
            } else if (e.name == 'AndroidManifest.xml') {
                pkg = (zip.getInputStream(e).text =~ /package="([^"]+)"/)[0][1]
            }
        }
    }
    if (Files.exists(res)) {
        resDirs << res
        resPackages << pkg
    }
    if (!Files.exists(jar)) {   // an AAR with no classes: an empty jar keeps the class path valid
        new ZipOutputStream(Files.newOutputStream(jar)).close()
    }
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.extension = 'jar'
    a.artifactHandler = handler
    a.file = jar.toFile()
}

// 3. Parcelize compiler plugin
def kv = project.properties['kotlin.version']
def plugin = Paths.get(session.localRepository.basedir,
        "org/jetbrains/kotlin/kotlin-parcelize-compiler/$kv/kotlin-parcelize-compiler-${kv}.jar")
def remapped = target.resolve('parcelize/kotlin-parcelize-compiler.jar')
Files.createDirectories(remapped.parent)
def remapper = new Remapper() {
    String map(String name) {
        name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
    }
}
new ZipFile(plugin.toFile()).withCloseable { zip ->
    new ZipOutputStream(Files.newOutputStream(remapped)).withCloseable { out ->
        zip.entries().each { e ->
            if (e.directory) return
            def bytes = zip.getInputStream(e).bytes
            if (e.name.endsWith('.class')) {
                def w = new ClassWriter(0)
                new ClassReader(bytes).accept(new ClassRemapper(w, remapper), 0)
                bytes = w.toByteArray()
            }
            out.putNextEntry(new ZipEntry(e.name))
            out.write(bytes)
            out.closeEntry()
        }
    }
}

// 4. resources. Debian's aapt and framework-res (API 29) predate two forms that AARs use: <id> items
// are written as <item type="id">, and the API 31 attribute android:lStar is dropped.
resDirs.each { dir ->
    Files.walk(dir).filter { it.toString().endsWith('.xml') }.each { f ->
        def text = f.toFile().text
        def fixed = text.replaceAll(/<id name="([^"]*)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                .replaceAll(/ android:lStar="[^"]*"/, '')
        if (fixed != text) f.toFile().text = fixed
    }
}
def manifest = base.resolve('src/main/AndroidManifest.xml')
def resApk = target.resolve('resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '-J', srcOut.toString(), '-M', manifest.toString(),
           '-S', base.resolve('src/main/res').toString()]
resDirs.each { cmd += ['-S', it.toString()] }
cmd += ['-I', project.properties['framework.res'], '-F', resApk.toString(), '--auto-add-overlay',
        '--extra-packages', resPackages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(System.out, err)
if (proc.waitFor() != 0) throw new IllegalStateException('aapt failed: ' + err)
def appPackage = (manifest.toFile().text =~ /package="([^"]+)"/)[0][1]
def testConfig = target.resolve('test-classes/com/android/tools/test_config.properties')
Files.createDirectories(testConfig.parent)
testConfig.toFile().text = "android_merged_manifest=${manifest}\nandroid_resource_apk=${resApk}\nandroid_custom_package=${appPackage}\n"
