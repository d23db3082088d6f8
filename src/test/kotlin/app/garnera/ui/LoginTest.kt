package app.garnera.ui

import app.garnera.AppTest
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun logInReachesMain() {
        register("alice@example.org")
        logIn("alice@example.org")
        println(texts())
    }
}
