/*
 * Empty subtype of Element, parallel to ChildElement, declaring no members.
 */
package common.types;

public interface ParentElement extends Element {
}
