package app.telephony;

import kotlin.jvm.internal.Intrinsics;

public final class ContactMatch {
    public final String displayName;
    public final String label;
    public final String photoUri;

    public ContactMatch(String displayName, String photoUri, String label) {
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ContactMatch) {
                ContactMatch contactMatch = (ContactMatch) obj;
                if (this.displayName.equals(contactMatch.displayName) && Intrinsics.areEqual(this.photoUri, contactMatch.photoUri) && Intrinsics.areEqual(this.label, contactMatch.label)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.displayName.hashCode() * 31;
        String photoUri = this.photoUri;
        int iHashCode2 = (iHashCode + (photoUri == null ? 0 : photoUri.hashCode())) * 31;
        String label = this.label;
        return iHashCode2 + (label != null ? label.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ContactMatch(displayName=" + this.displayName + ", photoUri=" + this.photoUri + ", label=" + this.label + ")";
    }
}
