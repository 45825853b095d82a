#!/usr/bin/env python3
"""View- and data-binding generator, run by the android module (generate-sources) before aapt2.

Usage: bindings.py MANIFEST RES_DIR JAVA_DIR OUT_RES_DIR OUT_JAVA_DIR

- OUT_RES_DIR: the copy of RES_DIR that aapt2 compiles. A data-binding layout (root <layout>) loses
  its <layout>/<data> wrapper and its @{...} attributes; its root view gets android:tag="layout/NAME_0",
  views that need a slot without an id (a binding expression, a ViewGroup holding an <include> of a
  data-binding layout) get android:tag="binding_N".
- OUT_JAVA_DIR: per layout without a committed class in JAVA_DIR/PKG/databinding, a view binding
  XBinding (like FragmentHomeBinding) or, for a data-binding layout, XBinding and XBindingImpl (like
  FragmentPayBinding(Impl)); also PKG.BR (_all = 0, then the variables, sorted) and the merged
  androidx.databinding.DataBinderMapperImpl (registers PKG.DataBinderMapperImpl).
- Slots: 0 the root, then tagged views, then <include>s of data-binding layouts, then the other
  views with ids, each group in document order.
- Fields: each view with an android:id, typed by its tag, named camelCase of the id; an <include>
  with an id has the included layout's binding class; <fragment>s are skipped.
- Binding expressions, all that is supported: "@{v}" (a <variable>), "@{R.type.name}" and
  "@{context.method(v)}" (an int v of 0 gives null). "ns:fooBar" calls view.setFooBar(value), or on
  an <include> the included binding's setFooBar. A variable's type is a primitive, String, a full
  class name or a name from <import type/>.
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
manifest, res, java, out_res, out_java = sys.argv[1:6]
PKG = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
BIND_DIR = os.path.join(java, *PKG.split('.'), 'databinding')
R = PKG + '.R'
EXPR = re.compile(r'^@\{(.*)\}$', re.S)


def fail(msg):
    sys.exit('bindings.py: ' + msg)


def parse(path):
    for _, (prefix, uri) in ET.iterparse(path, events=['start-ns']):
        ET.register_namespace(prefix, uri)
    return ET.parse(path).getroot()


def local(el):
    return el.tag.split('}')[-1]


def pascal(name):
    return ''.join(p[:1].upper() + p[1:] for p in name.split('_') if p)


def camel(name):
    p = pascal(name)
    return p[:1].lower() + p[1:]


def view_class(el):
    t = local(el)
    if t == 'view':
        return el.get('class')
    if '.' in t:
        return t
    if t in ('View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView'):
        return 'android.view.' + t
    if t == 'WebView':
        return 'android.webkit.WebView'
    return 'android.widget.' + t


def view_id(el):
    """(java R reference, field name) of the element's android:id, or None."""
    m = re.match(r'@\+?(android:)?id/(\w+)$', el.get(A + 'id', ''))
    if not m:
        return None
    return ('android.R.id.' if m.group(1) else R + '.id.') + m.group(2), camel(m.group(2))


def include_layout(el):
    return el.get('layout', '').split('/')[-1]


def elements(el):
    """Document order, not descending into includes/fragments; skips non-view tags."""
    yield el
    for c in el:
        if local(c) in ('requestFocus', 'tag'):
            continue
        if local(c) in ('include', 'fragment'):
            yield c
        else:
            yield from elements(c)


layouts = {}   # name -> root element (res/layout only) for class generation
db = set()     # data-binding layout names
files = []     # (path, root) of every layout file in any layout* folder
if os.path.isdir(res):
    for d in sorted(os.listdir(res)):
        if not (d == 'layout' or d.startswith('layout-')):
            continue
        for f in sorted(os.listdir(os.path.join(res, d))):
            if f.endswith('.xml'):
                root = parse(os.path.join(res, d, f))
                files.append((os.path.join(d, f), root))
                if local(root) == 'layout':
                    db.add(f[:-4])
                if d == 'layout':
                    layouts[f[:-4]] = root


def committed(cls):
    return os.path.exists(os.path.join(BIND_DIR, cls + '.java'))


def binding_class(name):
    return pascal(name) + 'Binding'


def is_merge(name):
    r = layouts.get(name)
    return r is not None and local(r) == 'merge'


class DbLayout:
    """Slots, tags and fields of one data-binding layout."""

    def __init__(self, name, wrapper):
        self.name = name
        data = wrapper.find('data')
        imports = {}
        self.vars = []
        if data is not None:
            for i in data.findall('import'):
                t = i.get('type')
                imports[i.get('alias') or t.split('.')[-1]] = t
            for v in data.findall('variable'):
                t = v.get('type')
                self.vars.append((v.get('name'), imports.get(t, 'java.lang.String' if t == 'String' else t)))
        views = [c for c in wrapper if local(c) != 'data']
        if len(views) != 1 or local(views[0]) == 'merge':
            fail(name + ': a data-binding layout needs exactly one root view (no <merge>)')
        self.root = views[0]
        all_ = list(elements(self.root))
        exprs = lambda e: [(k, v) for k, v in e.attrib.items() if v.startswith('@{') or v.startswith('@={')]
        db_inc = lambda e: local(e) == 'include' and include_layout(e) in db
        tagged = [e for e in all_[1:] if local(e) not in ('include', 'fragment')
                  and (exprs(e) or any(db_inc(c) for c in e))]
        incs = [e for e in all_ if db_inc(e)]
        self.slot = {id(self.root): 0}
        for e in tagged + incs:
            self.slot[id(e)] = len(self.slot)
        with_ids, seen = [], {None} | {view_id(e) for e in tagged + incs}
        for e in all_[1:]:
            if id(e) not in self.slot and view_id(e) not in seen and local(e) != 'fragment':
                seen.add(view_id(e))
                with_ids.append(e)
                self.slot[id(e)] = len(self.slot)
        self.count = len(self.slot)
        self.tagged, self.incs, self.with_ids, self.all, self.exprs = tagged, incs, with_ids, all_, exprs
        self.parent = {id(c): p for p in all_ for c in p}

    def process(self):
        """The tree aapt2 gets: tags set, expressions dropped."""
        self.root.set(A + 'tag', 'layout/%s_0' % self.name)
        for e in self.tagged:
            e.set(A + 'tag', 'binding_%d' % self.slot[id(e)])
        for e in self.all:
            for k, _ in self.exprs(e):
                del e.attrib[k]
        return self.root

    def fields(self):
        """[(name, type, slot, element)] sorted by name: views with ids and includes with ids."""
        out, seen = [], set()
        for e in self.all:
            vid = view_id(e)
            if not vid or vid[1] in seen or local(e) == 'fragment':
                continue
            seen.add(vid[1])
            if local(e) == 'include':
                t = PKG + '.databinding.' + binding_class(include_layout(e))
            else:
                t = view_class(e)
            out.append((vid[1], t, self.slot[id(e)], e))
        return sorted(out)


if os.path.isdir(out_res):
    shutil.rmtree(out_res)
if os.path.isdir(res):
    shutil.copytree(res, out_res)
else:
    os.makedirs(out_res)
dbl = {}
for path, root in files:
    if local(root) != 'layout':
        continue
    name = os.path.basename(path)[:-4]
    d = DbLayout(name, root)
    if path.startswith('layout' + os.sep):
        dbl[name] = d
    # fresh parse: process() changes the tree, fields need the original
    tree = DbLayout(name, parse(os.path.join(res, path))).process()
    with open(os.path.join(out_res, path), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n' + ET.tostring(tree, encoding='unicode') + '\n')


def write(pkg, cls, text):
    d = os.path.join(out_java, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, cls + '.java'), 'w', encoding='utf-8') as f:
        f.write(text)


HEAD = '''package %s.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
%s
/** Generated by android/bindings.py from layout %s.xml. */
'''


def view_binding(name, root):
    cls = binding_class(name)
    merge = local(root) == 'merge'
    rtype = 'android.view.View' if merge else view_class(root)
    fields, seen = [], set()
    for e in elements(root):
        vid = view_id(e)
        if vid and vid[1] not in seen and local(e) != 'fragment':
            seen.add(vid[1])
            fields.append((vid[1], vid[0], e))
    fields.sort(key=lambda f: f[0])
    ftype = lambda e: (binding_class(include_layout(e)) if local(e) == 'include' else view_class(e))
    o = [HEAD % (PKG, 'import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n\n'
                 'import %s;\n' % R, name)]
    o.append('public final class %s implements ViewBinding {\n  @NonNull\n  private final %s rootView;\n' % (cls, rtype))
    for n, _, e in fields:
        o.append('\n  @NonNull\n  public final %s %s;\n' % (ftype(e), n))
    params = ', '.join(['@NonNull %s rootView' % rtype] + ['@NonNull %s %s' % (ftype(e), n) for n, _, e in fields])
    o.append('\n  private %s(%s) {\n    this.rootView = rootView;\n' % (cls, params))
    o += ['    this.%s = %s;\n' % (n, n) for n, _, _ in fields]
    o.append('  }\n\n  @Override\n  @NonNull\n  public %s getRoot() {\n    return rootView;\n  }\n' % rtype)
    if merge:
        o.append('''
  @NonNull
  public static %(c)s inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(%(r)s.layout.%(n)s, parent);
    return bind(parent);
  }
''' % dict(c=cls, r=R, n=name))
    else:
        o.append('''
  @NonNull
  public static %(c)s inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static %(c)s inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(%(r)s.layout.%(n)s, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
''' % dict(c=cls, r=R, n=name))
    args = ['(%s) rootView' % rtype]
    o.append('\n  @NonNull\n  public static %s bind(@NonNull View rootView) {\n' % cls)
    lookups = [f for f in fields if f[2] is not root and not (local(f[2]) == 'include' and is_merge(include_layout(f[2])))]
    if lookups:
        o.append('    int id;\n    missingId: {\n')
    for n, ref, e in fields:
        if e is root:
            o.append('      %s %s = (%s) rootView;\n\n' % (rtype, n, rtype))
            args.append(n)
        elif local(e) == 'include' and is_merge(include_layout(e)):   # no view carries its id
            o.append('      %s binding_%s = %s.bind(rootView);\n\n' % (ftype(e), n, ftype(e)))
            args.append('binding_' + n)
        elif local(e) == 'include':
            o.append('      id = %s;\n      View %s = ViewBindings.findChildViewById(rootView, id);\n'
                     '      if (%s == null) {\n        break missingId;\n      }\n'
                     '      %s binding_%s = %s.bind(%s);\n\n' % (ref, n, n, ftype(e), n, ftype(e), n))
            args.append('binding_' + n)
        else:
            o.append('      id = %s;\n      %s %s = ViewBindings.findChildViewById(rootView, id);\n'
                     '      if (%s == null) {\n        break missingId;\n      }\n\n' % (ref, ftype(e), n, n))
            args.append(n)
    ret = '      return new %s(%s);\n' % (cls, ', '.join(args))
    if lookups:
        o.append(ret + '    }\n    String missingId = rootView.getResources().getResourceName(id);\n'
                 '    throw new NullPointerException("Missing required view with ID: ".concat(missingId));\n')
    else:
        o.append(ret[2:])
    o.append('  }\n}\n')
    write(PKG + '.databinding', cls, ''.join(o))


def data_binding_base(d):
    cls = binding_class(d.name)
    fields = d.fields()
    impl = os.path.join(BIND_DIR, cls + 'Impl.java')
    if os.path.exists(impl):   # a committed Impl: its super(...) casts must match these fields
        m = re.search(r'super\(bindingComponent, root, \d+\s*((?:,\s*\([\w.]+\) bindings\[\d+\]\s*)*)\)',
                      open(impl, encoding='utf-8').read())
        types = re.findall(r'\(([\w.]+)\) bindings', m.group(1)) if m else None
        if types != [t for _, t, _, _ in fields]:
            fail('%s.xml: views with ids (sorted: %s) do not match the committed %sImpl super(...) call (%s)'
                 % (d.name, ', '.join('%s %s' % (t, n) for n, t, _, _ in fields), cls, types))
    o = [HEAD % (PKG, 'import androidx.databinding.DataBindingUtil;\nimport androidx.databinding.ViewDataBinding;\n\n'
                 'import %s;\n' % R, d.name)]
    o.append('public abstract class %s extends ViewDataBinding {\n' % cls)
    for n, t, _, _ in fields:
        o.append('  @NonNull\n  public final %s %s;\n\n' % (t, n))
    for n, t in d.vars:
        o.append('  protected %s m%s;\n\n' % (t, n[:1].upper() + n[1:]))
    params = ''.join(', %s %s' % (t, n) for n, t, _, _ in fields)
    o.append('  protected %s(Object _bindingComponent, View _root, int _localFieldCount%s) {\n'
             '    super(_bindingComponent, _root, _localFieldCount);\n' % (cls, params))
    o += ['    this.%s = %s;\n' % (n, n) for n, _, _, _ in fields]
    o.append('  }\n')
    for n, t in d.vars:
        N = n[:1].upper() + n[1:]
        o.append('\n  public abstract void set%s(%s %s);\n\n  public %s get%s() {\n    return m%s;\n  }\n' % (N, t, n, t, N, N))
    o.append('''
  @NonNull
  public static %(c)s inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static %(c)s inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<%(c)s>inflateInternal(inflater, R.layout.%(n)s, root, attachToRoot, component);
  }

  @NonNull
  public static %(c)s inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static %(c)s inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<%(c)s>inflateInternal(inflater, R.layout.%(n)s, null, false, component);
  }

  public static %(c)s bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static %(c)s bind(@NonNull View view, @Nullable Object component) {
    return (%(c)s)bind(component, view, R.layout.%(n)s);
  }
}
''' % dict(c=cls, n=d.name))
    write(PKG + '.databinding', cls, ''.join(o))


def expression(d, value, where):
    e = EXPR.match(value).group(1).strip()
    names = dict(d.vars)
    if e in names:
        return e, e
    m = re.match(r'^R\.(\w+)\.(\w+)$', e)
    if m:
        return '%s.%s.%s' % (R, m.group(1), m.group(2)), None
    m = re.match(r'^context\.(\w+)\((\w+)\)$', e)
    if m and m.group(2) in names:
        v = m.group(2)
        call = 'getRoot().getContext().%s(%s)' % (m.group(1), v)
        return ('(%s == 0 ? null : %s)' % (v, call) if names[v] == 'int' else call), v
    fail('%s.xml: unsupported binding expression %r on %s (see android/bindings.py)' % (d.name, value, where))


def data_binding_impl(d):
    cls = binding_class(d.name)
    fields = d.fields()
    by_slot = {s: n for n, _, s, _ in fields}
    ref = lambda e: 'this.' + by_slot.get(d.slot[id(e)], 'mboundView%d' % d.slot[id(e)])
    nv = len(d.vars)
    bit = lambda i: '0x%xL' % (1 << i)
    o = ['package %s.databinding;\n\nimport android.view.View;\n\nimport androidx.annotation.NonNull;\n'
         'import androidx.annotation.Nullable;\n\n/** Generated by android/bindings.py from layout %s.xml. */\n'
         'public class %sImpl extends %s {\n\n' % (PKG, d.name, cls, cls)]
    o.append('    @Nullable\n    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;\n'
             '    @Nullable\n    private static final android.util.SparseIntArray sViewsWithIds;\n    static {\n')
    if d.incs:
        o.append('        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(%d);\n' % d.count)
        groups = {}
        for e in d.incs:
            groups.setdefault(d.slot[id(d.parent[id(e)])], []).append(e)
        for p, es in groups.items():
            o.append('        sIncludes.setIncludes(%d, \n            new String[] {%s},\n            new int[] {%s},\n'
                     '            new int[] {%s});\n' % (
                         p, ', '.join('"%s"' % include_layout(e) for e in es),
                         ', '.join(str(d.slot[id(e)]) for e in es),
                         ', '.join('%s.layout.%s' % (R, include_layout(e)) for e in es)))
    else:
        o.append('        sIncludes = null;\n')
    if d.with_ids:
        o.append('        sViewsWithIds = new android.util.SparseIntArray();\n')
        o += ['        sViewsWithIds.put(%s, %d);\n' % (view_id(e)[0], d.slot[id(e)]) for e in d.with_ids]
    else:
        o.append('        sViewsWithIds = null;\n')
    o.append('    }\n')
    # private fields for slots that have no public field
    priv = [e for e in [d.root] + d.tagged + d.incs if d.slot[id(e)] not in by_slot]
    ptype = lambda e: (PKG + '.databinding.' + binding_class(include_layout(e))) if local(e) == 'include' else view_class(e)
    for e in priv:
        o.append('    @%s\n    private final %s mboundView%d;\n' % (
            'Nullable' if local(e) == 'include' else 'NonNull', ptype(e), d.slot[id(e)]))
    o.append('\n    public %sImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {\n'
             '        this(bindingComponent, root, mapBindings(bindingComponent, root, %d, sIncludes, sViewsWithIds));\n    }\n'
             % (cls, d.count))
    o.append('    private %sImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {\n'
             '        super(bindingComponent, root, 0\n' % cls)
    for n, t, s, e in fields:
        if local(e) == 'include' and include_layout(e) not in db:   # a view-binding include
            o.append('            , (bindings[%d] != null) ? %s.bind((View) bindings[%d]) : null\n' % (s, t, s))
        else:
            o.append('            , (%s) bindings[%d]\n' % (t, s))
    o.append('            );\n')
    for e in priv:
        o.append('        this.mboundView%d = (%s) bindings[%d];\n' % (d.slot[id(e)], ptype(e), d.slot[id(e)]))
    for e in [d.root] + d.tagged:
        o.append('        %s.setTag(null);\n' % ref(e))
    for e in d.incs:
        o.append('        setContainedBinding(%s);\n' % ref(e))
    o.append('        setRootTag(root);\n        invalidateAll();\n    }\n')
    o.append('\n    @Override\n    public void invalidateAll() {\n        synchronized(this) {\n'
             '                mDirtyFlags = %s;\n        }\n' % bit(nv))
    o += ['        %s.invalidateAll();\n' % ref(e) for e in d.incs]
    o.append('        requestRebind();\n    }\n\n    @Override\n    public boolean hasPendingBindings() {\n'
             '        synchronized(this) {\n            if (mDirtyFlags != 0) {\n                return true;\n'
             '            }\n        }\n')
    o += ['        if (%s.hasPendingBindings()) {\n            return true;\n        }\n' % ref(e) for e in d.incs]
    o.append('        return false;\n    }\n')
    if d.incs:
        o.append('\n    @Override\n    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {\n'
                 '        super.setLifecycleOwner(lifecycleOwner);\n')
        o += ['        %s.setLifecycleOwner(lifecycleOwner);\n' % ref(e) for e in d.incs]
        o.append('    }\n')
    o.append('\n    @Override\n    public boolean setVariable(int variableId, @Nullable Object variable) {\n')
    for n, t in d.vars:
        o.append('        if (%s.BR.%s == variableId) {\n            set%s((%s) variable);\n            return true;\n'
                 '        }\n' % (PKG, n, n[:1].upper() + n[1:], t))
    o.append('        return %s;\n    }\n' % ('false' if nv else 'true'))
    for i, (n, t) in enumerate(d.vars):
        N = n[:1].upper() + n[1:]
        o.append('\n    public void set%s(%s %s) {\n        this.m%s = %s;\n        synchronized(this) {\n'
                 '            mDirtyFlags |= %s;\n        }\n        super.requestRebind();\n    }\n' % (N, t, n, N, n, bit(i)))
    o.append('\n    @Override\n    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {\n'
             '        return false;\n    }\n')
    # executeBindings: every expression is re-applied when one of its variables (or all) is dirty
    o.append('\n    @Override\n    protected void executeBindings() {\n        long dirtyFlags = 0;\n'
             '        synchronized(this) {\n            dirtyFlags = mDirtyFlags;\n            mDirtyFlags = 0;\n        }\n')
    for i, (n, t) in enumerate(d.vars):
        o.append('        %s %s = m%s;\n' % (t, n, n[:1].upper() + n[1:]))
    for e in d.all:
        for k, v in d.exprs(e):
            if v.startswith('@={'):
                fail('%s.xml: two-way binding %r is not supported' % (d.name, v))
            attr = k.split('}')[-1]
            val, var = expression(d, v, '%s %s' % (local(e), attr))
            mask = sum(1 << i for i, (n, _) in enumerate(d.vars) if n == var) | (1 << nv)
            o.append('        if ((dirtyFlags & 0x%xL) != 0) {\n            %s.set%s(%s);\n        }\n' % (
                mask, ref(e), attr[:1].upper() + attr[1:], val))
    o += ['        executeBindingsOn(%s);\n' % ref(e) for e in d.incs]
    o.append('    }\n    // dirty flag\n    private  long mDirtyFlags = 0xffffffffffffffffL;\n}\n')
    write(PKG + '.databinding', cls + 'Impl', ''.join(o))


if os.path.isdir(out_java):
    shutil.rmtree(out_java)
os.makedirs(out_java)
for name, root in sorted(layouts.items()):
    cls = binding_class(name)
    if name in db:
        if not committed(cls):
            data_binding_base(dbl[name])
        if not committed(cls + 'Impl'):
            data_binding_impl(dbl[name])
    elif not committed(cls):
        view_binding(name, root)

variables = sorted({n for d in dbl.values() for n, _ in d.vars})
write(PKG, 'BR', 'package %s;\n\n/** Generated by android/bindings.py: the layouts\' variables. */\npublic class BR {\n'
      '  public static final int _all = 0;\n%s}\n' % (PKG, ''.join(
          '\n  public static final int %s = %d;\n' % (n, i + 1) for i, n in enumerate(variables))))
write('androidx.databinding', 'DataBinderMapperImpl',
      'package androidx.databinding;\n\n/** Generated by android/bindings.py: the merged mapper DataBindingUtil uses. */\n'
      'public class DataBinderMapperImpl extends MergedDataBinderMapper {\n  DataBinderMapperImpl() {\n'
      '    addMapper(new %s.DataBinderMapperImpl());\n  }\n}\n' % PKG)
