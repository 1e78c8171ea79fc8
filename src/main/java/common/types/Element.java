/*
 * Empty subtype of BaseElement, declaring no members of its own.
 */
package common.types;

public interface Element extends BaseElement {
}
