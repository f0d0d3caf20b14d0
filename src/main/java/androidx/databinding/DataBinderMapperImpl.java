package androidx.databinding;

/**
 * The mapper the databinding runtime loads by name: it merges the app's generated mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dorbeza.DataBinderMapperImpl());
  }
}
