/*
 * A marker interface that declares no methods; implementing it only tags a type.
 */
package storage;

public interface TargetRef {
}
