// Stand-in for androidx.activity.enableEdgeToEdge: the scene already fills the whole window.
package androidx.activity

fun ComponentActivity.enableEdgeToEdge() {
    window?.setDecorFitsSystemWindows(false)
}
