/*
 * JAXB registry that JAXB reads to create each bound class of this schema and to wrap values in
 * JAXBElement. The plain create methods call no-argument constructors. The JAXBElement methods
 * pair a cached QName with the declared type and a scope. The root element pinMappings has global
 * scope, and the other wrapped elements are scoped to ConnectionSet or Alt. Every element name
 * here uses the empty namespace.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	/**
	 * Each QName is built once and shared by every call to its wrapper method; the empty namespace
	 * URI makes these element names unqualified.
	 */
	private final static QName _PinMappings_QNAME = new QName("", "pinMappings");
	private final static QName _ConnectionSetAltRef_QNAME = new QName("", "altRef");
	private final static QName _ConnectionSetConnectionSet_QNAME = new QName("", "connectionSet");
	private final static QName _ConnectionSetConfigRef_QNAME = new QName("", "configRef");
	private final static QName _ConnectionSetConnectionRef_QNAME = new QName("", "connectionRef");
	private final static QName _AltPortConfigSetRef_QNAME = new QName("", "portConfigSetRef");
	private final static QName _AltConnectionSetRef_QNAME = new QName("", "connectionSetRef");
	private final static QName _AltRegisterSetting_QNAME = new QName("", "registerSetting");
	private final static QName _AltDependencies_QNAME = new QName("", "dependencies");

	/**
	 * A nested static class such as RotationGroups.RotationGroup gets its own create method, whose
	 * name joins the outer and inner class names.
	 */
	public RotationGroups createRotationGroups() {
		return new RotationGroups();
	}

	public RotationGroups.RotationGroup createRotationGroupsRotationGroup() {
		return new RotationGroups.RotationGroup();
	}

	public GroupAllocations createGroupAllocations() {
		return new GroupAllocations();
	}

	public PinMappings createPinMappings() {
		return new PinMappings();
	}

	public Components createComponents() {
		return new Components();
	}

	public Configuration createConfiguration() {
		return new Configuration();
	}

	public Configurations createConfigurations() {
		return new Configurations();
	}

	public RegisterSetting createRegisterSetting() {
		return new RegisterSetting();
	}

	public PortConfigSet createPortConfigSet() {
		return new PortConfigSet();
	}

	public Pins createPins() {
		return new Pins();
	}

	public ConnectionSet createConnectionSet() {
		return new ConnectionSet();
	}

	public PackagePin createPackagePin() {
		return new PackagePin();
	}

	/**
	 * Reference is the value type behind every ...Ref element wrapped further down.
	 */
	public Reference createReference() {
		return new Reference();
	}

	public Pin createPin() {
		return new Pin();
	}

	public Property createProperty() {
		return new Property();
	}

	public Alias createAlias() {
		return new Alias();
	}

	public Connection createConnection() {
		return new Connection();
	}

	public SignalPath createSignalPath() {
		return new SignalPath();
	}

	public Connections createConnections() {
		return new Connections();
	}

	public PortConfigSets createPortConfigSets() {
		return new PortConfigSets();
	}

	public Package createPackage() {
		return new Package();
	}

	public Dependency createDependency() {
		return new Dependency();
	}

	public PinLayout createPinLayout() {
		return new PinLayout();
	}

	public Alt createAlt() {
		return new Alt();
	}

	public Dependencies createDependencies() {
		return new Dependencies();
	}

	public Component createComponent() {
		return new Component();
	}

	public AltRefGroup createAltRefGroup() {
		return new AltRefGroup();
	}

	public Constraint createConstraint() {
		return new Constraint();
	}

	public ConnectionSets createConnectionSets() {
		return new ConnectionSets();
	}

	public Family createFamily() {
		return new Family();
	}

	public Device createDevice() {
		return new Device();
	}

	/**
	 * Two levels of nesting follow the same naming, giving
	 * RotationGroups.RotationGroup.Association.
	 */
	public RotationGroups.RotationGroup.Association createRotationGroupsRotationGroupAssociation() {
		return new RotationGroups.RotationGroup.Association();
	}

	public GroupAllocations.GroupAllocation createGroupAllocationsGroupAllocation() {
		return new GroupAllocations.GroupAllocation();
	}

	/**
	 * Passing a null scope gives the element global scope, so a PinMappings value wrapped here can
	 * be marshalled as the document's root pinMappings element.
	 */
	@XmlElementDecl(namespace = "", name = "pinMappings")
	public JAXBElement<PinMappings> createPinMappings(PinMappings value) {
		return new JAXBElement<PinMappings>(_PinMappings_QNAME, PinMappings.class, null, value);
	}
	
	@XmlElementDecl(namespace = "", name = "altRef", scope = ConnectionSet.class)
	public JAXBElement<Reference> createConnectionSetAltRef(Reference value) {
		return new JAXBElement<Reference>(_ConnectionSetAltRef_QNAME, Reference.class, ConnectionSet.class, value);
	}

	/**
	 * A connectionSet element nested in a ConnectionSet, so sets can contain sets; the declared
	 * type and the scope are both ConnectionSet.
	 */
	@XmlElementDecl(namespace = "", name = "connectionSet", scope = ConnectionSet.class)
	public JAXBElement<ConnectionSet> createConnectionSetConnectionSet(ConnectionSet value) {
		return new JAXBElement<ConnectionSet>(_ConnectionSetConnectionSet_QNAME, ConnectionSet.class, ConnectionSet.class, value);
	}

	@XmlElementDecl(namespace = "", name = "configRef", scope = ConnectionSet.class)
	public JAXBElement<Reference> createConnectionSetConfigRef(Reference value) {
		return new JAXBElement<Reference>(_ConnectionSetConfigRef_QNAME, Reference.class, ConnectionSet.class, value);
	}

	@XmlElementDecl(namespace = "", name = "connectionRef", scope = ConnectionSet.class)
	public JAXBElement<Reference> createConnectionSetConnectionRef(Reference value) {
		return new JAXBElement<Reference>(_ConnectionSetConnectionRef_QNAME, Reference.class, ConnectionSet.class, value);
	}

	/**
	 * In Alt, portConfigSetRef and connectionSetRef both hold Reference, so only the QName in the
	 * wrapper tells which element a value came from.
	 */
	@XmlElementDecl(namespace = "", name = "portConfigSetRef", scope = Alt.class)
	public JAXBElement<Reference> createAltPortConfigSetRef(Reference value) {
		return new JAXBElement<Reference>(_AltPortConfigSetRef_QNAME, Reference.class, Alt.class, value);
	}

	@XmlElementDecl(namespace = "", name = "connectionSetRef", scope = Alt.class)
	public JAXBElement<Reference> createAltConnectionSetRef(Reference value) {
		return new JAXBElement<Reference>(_AltConnectionSetRef_QNAME, Reference.class, Alt.class, value);
	}

	/**
	 * registerSetting and dependencies have their own types but are still declared here with Alt
	 * as their scope.
	 */
	@XmlElementDecl(namespace = "", name = "registerSetting", scope = Alt.class)
	public JAXBElement<RegisterSetting> createAltRegisterSetting(RegisterSetting value) {
		return new JAXBElement<RegisterSetting>(_AltRegisterSetting_QNAME, RegisterSetting.class, Alt.class, value);
	}

	@XmlElementDecl(namespace = "", name = "dependencies", scope = Alt.class)
	public JAXBElement<Dependencies> createAltDependencies(Dependencies value) {
		return new JAXBElement<Dependencies>(_AltDependencies_QNAME, Dependencies.class, Alt.class, value);
	}

}
