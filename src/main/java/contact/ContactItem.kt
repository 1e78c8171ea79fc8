package contact

/** One contact picked in a chat (an @-mentioned member), wrapping the contact record. */
class ContactItem<T>(val contact: T)
