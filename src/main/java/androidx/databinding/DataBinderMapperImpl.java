/*
 * Gives the data-binding runtime one merged mapper whose only registered child is the app's
 * generated mapper, so every layout lookup resolves through that child.
 */
package androidx.databinding;

/**
 * The app-level mapper the data-binding compiler generates: DataBindingUtil creates it and it
 * hands every lookup to the app's own com.jalvora.histor.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.jalvora.histor.DataBinderMapperImpl());
  }
}
