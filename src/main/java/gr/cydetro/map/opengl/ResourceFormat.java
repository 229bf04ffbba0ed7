/*
 * Resource file formats, each carrying its file extension without a dot.
 */
package gr.cydetro.map.opengl;

/*package*/ enum ResourceFormat {

    XML("xml");

    final String extension;

    ResourceFormat(String theExtension) {
        this.extension = theExtension;
    }

}
