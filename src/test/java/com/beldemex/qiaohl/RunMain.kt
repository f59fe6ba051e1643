/*
 * Runs StartRun's tests through JUnitCore with Robolectric's preinstrumented jars turned off,
 * prints each failure's trace, and exits with 0 only if all passed.
 */
package com.beldemex.qiaohl

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** The start: mvn -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.beldemex.qiaohl.RunMain */
object RunMain {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(StartRun::class.java)
        result.failures.forEach { println("FAILED: ${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
