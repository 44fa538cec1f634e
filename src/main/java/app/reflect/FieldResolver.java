/*
 * Resolves a name to properties or functions for a JavaMemberScope and relies on that scope's
 * memoized lookups. Kinds 0 and 1 delegate to the parent scope's declaredProperty or
 * declaredFunctions when a parent exists. Without a parent, they build members from the scope's
 * MemberIndex. The default kind reads the owner's declaredProperty, adds inherited properties, and
 * enhances signatures unless the owner descriptor has kind 5. Kind 2 reads the owner's
 * declaredFunctions, replaces same-signature groups with their most specific members, adds
 * inherited functions and enhances them. Results are lists, collections or a single property, or
 * null when kind 0 finds nothing.
 */
package app.reflect;

import descriptors.PropertyInfo;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import symbols.CallableSymbol;

import types.NullabilityUtil;

/**
 * Looks members up by name: kind 0 builds a property from a Java field, kinds 1 and 2
 * return functions, any other kind returns properties together with inherited ones.
 */
public final class FieldResolver extends lambdas.BaseLambda implements functions.Resolver {
    /**
     * Chooses the branch in both resolve and resolveCollection; values other than 0, 1 and 2 use
     * the default branches.
     */
    public final int kind;
    public final JavaMemberScope owner;

    public FieldResolver(JavaMemberScope owner, int kind) {
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object resolve(Object obj) {
        switch (this.kind) {
            case 0: {
                names.Identifier name = (names.Identifier) obj;
                util.Helpers.checkParameterNotNull(name, "name");
                JavaMemberScope scope = this.owner;
                JavaMemberScope parentScope = scope.parentScope;
                PropertyInfo property;
                // With a parent scope, the lookup is answered entirely by the parent, and this
                // scope's own member index is not consulted.
                if (parentScope != null) {
                    property = (PropertyInfo) parentScope.declaredProperty.invoke(name);
                } else {
                    // No field of that name, or an enum constant, leads to a null property.
                    javamodel.JavaFieldModel field = ((MemberIndex) scope.memberIndex.get()).findField(name);
                    if (field != null) {
                        Field member = field.member;
                        if (!member.isEnumConstant()) {
                            // A non-final field becomes a mutable property.
                            boolean isMutable = !Modifier.isFinal(field.modifiers());
                            context.ResolverContext resolverContext = scope.context;
                            context.LazyAnnotations annotations = util.Helpers.annotationsOf(resolverContext, field);
                            descriptors.ClassInfo ownerDescriptor = scope.ownerDescriptor();
                            descriptors.VisibilityInfo visibility = util.Helpers.toDescriptorVisibility(util.Helpers.visibilityOf(field));
                            names.Identifier fieldName = field.name();
                            context.Components components = resolverContext.components;
                            sources.SourceInfo source = ((androidx.lifecycle.g0_2) components.sourceElementFactory).w(field);
                            boolean isFinal = Modifier.isFinal(field.modifiers());
                            boolean recordInitializer = false;
                            // The final flag passed here is true only for fields that are both
                            // final and static; mutability comes from the field lacking final.
                            impl.JavaPropertyImpl propertyImpl = impl.JavaPropertyImpl.create(ownerDescriptor, annotations, visibility, isMutable, fieldName, source, isFinal && Modifier.isStatic(field.modifiers()));
                            propertyImpl.initialize(null, null, null, null);
                            Type genericType = member.getGenericType();
                            util.Helpers.checkExpressionNotNull(genericType, "member.genericType");
                            // Picks the Java type model. A primitive class such as int gives
                            // PrimitiveTypeModel. A GenericArrayType or array class such as
                            // String[] gives ArrayTypeModel, and a WildcardType gives
                            // WildcardTypeModel. Anything else, such as List<String> or a plain
                            // class, gives ClassifierTypeModel.
                            Class cls = genericType instanceof Class ? (Class) genericType : null;
                            javamodel.JavaTypeModel javaType = (cls == null || !cls.isPrimitive())
                                    ? (((genericType instanceof GenericArrayType) || (cls != null && cls.isArray()))
                                            ? new javamodel.ArrayTypeModel(genericType)
                                            : (genericType instanceof WildcardType ? new javamodel.WildcardTypeModel((WildcardType) genericType) : new javamodel.ClassifierTypeModel(genericType)))
                                    : new javamodel.PrimitiveTypeModel(cls);
                            attrs.TypeAttributes attributes = attrs.TypeAttributeFactory.create(2, false, null, 3);
                            types.ResolvedType resolvedType = resolverContext.typeResolver.transform(javaType, attributes);
                            if ((builtins.BuiltinTypes.isPrimitive(resolvedType) || builtins.BuiltinTypes.isString(resolvedType)) && Modifier.isFinal(field.modifiers())) {
                                Modifier.isStatic(field.modifiers());
                            }
                            collections.EmptyItems noItems = collections.EmptyItems.INSTANCE;
                            // Both lists passed here are empty, so the property is set up with
                            // only its type and the scope's dispatch receiver.
                            propertyImpl.setType(resolvedType, noItems, scope.dispatchReceiver(), null, noItems);
                            types.ResolvedType propertyType = propertyImpl.type();
                            // A missing type is reported and then "throw null" raises a
                            // NullPointerException.
                            if (propertyType == null) {
                                checks.DescriptorChecks.reportNull(64);
                                throw null;
                            }
                            int flag = checks.DescriptorChecks.FLAG;
                            // A compile-time initializer is only recorded for read-only fields of simple types
                            if (!propertyImpl.isVariable && !types.TypeChecks.isError(propertyType)) {
                                if (!NullabilityUtil.acceptsNullable(propertyType)) {
                                    builtins.BuiltinTypes builtInTypes = lookup.DescriptorLookup.builtInsOf(propertyImpl);
                                    if (!builtins.BuiltinTypes.isPrimitive(propertyType)) {
                                        checker.TypeEquality equality = checker.TypeCheckers.DEFAULT;
                                        if (equality.equalTypes(builtInTypes.stringType(), propertyType)
                                                || equality.equalTypes(builtInTypes.classByName("Number").defaultType(), propertyType)
                                                || equality.equalTypes(builtInTypes.anyType(), propertyType)
                                                || builtins.UnsignedTypeCheck.isUnsigned(propertyType)) {
                                            recordInitializer = true;
                                        }
                                    } else {
                                        recordInitializer = true;
                                    }
                                } else {
                                    recordInitializer = true;
                                }
                            }
                            if (recordInitializer) {
                                // Kind 1 makes the supplier return a lazily computed value rather
                                // than evaluating at once.
                                propertyImpl.setCompileTimeInitializer(null, new DescriptorSupplier(scope, field, propertyImpl, 1));
                            }
                            ((cache.ResolverCache) components.resolverCache).getClass();
                            return propertyImpl;
                        }
                    }
                    property = null;
                }
                return property;
            }
            case 1:
                // Kinds 1 and 2 both go through resolveCollection, which switches on kind again.
                return resolveCollection((names.Identifier) obj);
            case 2:
                return resolveCollection((names.Identifier) obj);
            default: {
                names.Identifier name = (names.Identifier) obj;
                util.Helpers.checkParameterNotNull(name, "name");
                ArrayList properties = new ArrayList();
                // The declared property may be null and is then skipped, leaving only inherited
                // ones.
                util.Helpers.addIfNotNull(properties, this.owner.declaredProperty.invoke(name));
                JavaMemberScope scope = this.owner;
                // Inherited properties are appended after the declared one, so the declared
                // property comes first.
                scope.addInheritedProperties(properties, name);
                // When the owner descriptor has this kind, the list is returned without signature
                // enhancement.
                if (checks.DescriptorChecks.hasKind(scope.ownerDescriptor(), 5)) {
                    return collections.CollectionUtil.toList(properties);
                }
                context.ResolverContext resolverContext = scope.context;
                return collections.CollectionUtil.toList(resolverContext.components.signatureEnhancement.enhance(resolverContext, properties));
            }
        }
    }

    /**
     * Only kind 1 has its own branch; every other kind, including a direct call with kind 0, uses
     * the merging branch.
     */
    public final Collection resolveCollection(names.Identifier name) {
        switch (this.kind) {
            case 1: {
                util.Helpers.checkParameterNotNull(name, "name");
                JavaMemberScope scope = this.owner;
                JavaMemberScope parentScope = scope.parentScope;
                Collection collection;
                if (parentScope != null) {
                    collection = (Collection) parentScope.declaredFunctions.invoke(name);
                } else {
                    ArrayList functions = new ArrayList();
                    // Each indexed method is resolved into a function, and only those accepted by
                    // the scope are kept. Implicit functions are appended after these.
                    for (javamodel.JavaMethodModel method : (Collection<javamodel.JavaMethodModel>) ((MemberIndex) scope.memberIndex.get()).findMethods(name)) {
                        impl.JavaFunctionImpl function = scope.resolveMethod(method);
                        if (scope.acceptMethod(function)) {
                            ((cache.ResolverCache) scope.context.components.resolverCache).getClass();
                            functions.add(function);
                        }
                    }
                    scope.addImplicitFunctions(functions, name);
                    collection = functions;
                }
                return collection;
            }
            default: {
                util.Helpers.checkParameterNotNull(name, "name");
                // Copying into a LinkedHashSet drops duplicate entries while keeping their order.
                LinkedHashSet functions = new LinkedHashSet((Collection) this.owner.declaredFunctions.invoke(name));
                // Functions sharing a signature are replaced by the most specific of them
                LinkedHashMap groupsBySignature = new LinkedHashMap();
                Iterator iterator = functions.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    String signature = signatures.OverrideUtil.signatureOf((CallableSymbol) next, 2);
                    Object group = groupsBySignature.get(signature);
                    if (group == null) {
                        group = new ArrayList();
                        groupsBySignature.put(signature, group);
                    }
                    ((List) group).add(next);
                }
                Iterator groups = groupsBySignature.values().iterator();
                while (groups.hasNext()) {
                    List sameSignature = (List) groups.next();
                    if (sameSignature.size() != 1) {
                        Collection mostSpecific = signatures.OverrideUtil.selectMostSpecific(sameSignature, MostSpecificSelector.INSTANCE);
                        functions.removeAll(sameSignature);
                        functions.addAll(mostSpecific);
                    }
                }
                JavaMemberScope scope = this.owner;
                // Inherited functions are added only after the merge, so they never take part in
                // the same-signature selection.
                scope.addInheritedFunctions(functions, name);
                context.ResolverContext resolverContext = scope.context;
                // Enhancement runs over declared and inherited functions together, and the result
                // is copied into a list.
                return collections.CollectionUtil.toList(resolverContext.components.signatureEnhancement.enhance(resolverContext, functions));
            }
        }
    }
}
