// Written as the data-binding build generates it for the app: the mapper that DataBindingUtil
// uses, joining the app's own mapper (and, through it, its dependencies).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lorberel.DataBinderMapperImpl());
  }
}
