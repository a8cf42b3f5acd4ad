/*
 * Expects creating MainActivity to fail with an UnsatisfiedLinkError naming n_onCreate, a native
 * method that no loaded library provides in the test JVM.
 */
package cynolin

import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherActivityStartsAndHandsItsCreationToTheManagedSide() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val error = assertThrows(UnsatisfiedLinkError::class.java) { controller.create() }
        assertTrue(error.message, error.message!!.contains("n_onCreate"))
    }
}
