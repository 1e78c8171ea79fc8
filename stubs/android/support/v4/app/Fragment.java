// Stand-in: ARouter's annotation processor (arouter-compiler 1.5.2) looks this support-library type up by name
// while it reads @Route classes and fails when it is absent; the app itself uses androidx and never this class.
package android.support.v4.app;

public class Fragment {
}
