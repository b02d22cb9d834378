// Stand-in for the Kotlin runtime's error of a `when` that matched no branch.
package errors;

public final class UnmatchedBranchException extends RuntimeException {
}
