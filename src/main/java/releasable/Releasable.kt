package releasable

/** Marks a field that holds something (a dialog, a view) to be let go when its owner is destroyed. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Releasable
