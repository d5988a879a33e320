// Written by hand as the data binding generator writes it for the app module (the generator does
// not run in this build): merges the app's mapper, which brings its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.privetor.activity.DataBinderMapperImpl());
    }
}
