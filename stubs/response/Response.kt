// Stand-in for the Flerken SDK's HTTP response class that its StreamUploader returns: the status, its
// message, the header fields and the body as read.
package response

class Response(
    val code: Int,
    val message: String?,
    val headers: Map<String?, List<String>>,
    val body: ByteArray
)
