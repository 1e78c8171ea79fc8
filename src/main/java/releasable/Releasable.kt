package releasable

/** Marks a field that holds something (a dialog, a view) to be let go when its owner is destroyed. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Releasable
