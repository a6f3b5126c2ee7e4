package ca.galdanex.camera;

//a wrapper class that holds an index
public class IndexHolder{
    int index;
    /**
     * Base for GroupCollection, whose index is stored here and later passed to date-range
     * formatting.
     */
    public IndexHolder(int index){
        this.index = index;
    }
}
