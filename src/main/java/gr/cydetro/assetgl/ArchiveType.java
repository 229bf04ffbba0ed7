package gr.cydetro.assetgl;

/** Known archive types with their file extension. */
 enum ArchiveType {
    /**
     * The extension has no leading dot. Callers add the "." themselves.
     */
    ZIP("zip");


    final String extension;


    ArchiveType(String extension) {
        this.extension = extension;
    }
}
