// Build step run by gmavenplus in generate-sources:
// 1. copies src/main/java and stubs/ into target/src, less the files that the pom's excluded.sources lists;
// 2. puts each resolved AAR's classes.jar on the class path in place of the AAR;
// 3. remaps the Parcelize compiler plugin from the embeddable compiler's shaded names to kotlinc's.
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
Files.createDirectories(aarDir)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def jar = aarDir.resolve("${a.groupId}-${a.artifactId}-${a.version}.jar")
    new ZipFile(a.file).withCloseable { zip ->
        zip.entries().each { e ->
            if (e.name == 'classes.jar') {
                Files.copy(zip.getInputStream(e), jar, StandardCopyOption.REPLACE_EXISTING)
            }
        }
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
