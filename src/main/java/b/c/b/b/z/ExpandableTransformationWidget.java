/*
 * A marker interface that adds nothing to ExpandableWidget's contract.
 */
package b.c.b.b.z;

public interface ExpandableTransformationWidget extends com.google.android.material.expandable.ExpandableWidget {}
