/*
 * Supplies a Java field property's compile-time initializer. FieldResolver creates it with kind 1.
 * createValue then builds a kind 0 copy with the same owner, field and descriptor, and returns it
 * wrapped in a LazyNullableValue over the owner's storage service.
 */
package app.reflect;

import symbols.PropertySymbol;

/**
 * Kind 0 evaluates a field's initializer, which always yields null here; any other kind
 * wraps a kind 0 supplier in a lazily computed nullable value.
 */
public final class DescriptorSupplier extends lambdas.BaseLambda implements functions.Producer {
    public final javamodel.JavaFieldModel field;
    public final PropertySymbol descriptor;
    public final int kind;
    public final JavaMemberScope owner;

    public DescriptorSupplier(JavaMemberScope owner, javamodel.JavaFieldModel field, PropertySymbol descriptor, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.field = field;
        this.descriptor = descriptor;
    }

    @Override
    public final Object createValue() {
        // Any kind other than 0 takes the default branch, not just 1.
        switch (this.kind) {
            case 0:
                ((evaluators.InitializerEvaluator) this.owner.context.components.initializerEvaluator).getClass();
                // Kind 0 only checks that field and descriptor are present before returning null.
                util.Helpers.checkParameterNotNull(this.field, "field");
                util.Helpers.checkParameterNotNull(this.descriptor, "descriptor");
                return null;
            default:
                storage.StorageService storageService = this.owner.context.components.storageService;
                DescriptorSupplier supplier = new DescriptorSupplier(this.owner, this.field, this.descriptor, 0);
                // The owner's storage service must be a LockBasedStorage; any other implementation
                // fails this cast with ClassCastException.
                storage.LockBasedStorage lockBasedStorage = (storage.LockBasedStorage) storageService;
                lockBasedStorage.getClass();
                return new storage.LazyNullableValue(lockBasedStorage, supplier);
        }
    }
}
